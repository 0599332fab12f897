/*
 * Every call goes through execute, which opens one HttpURLConnection with 15-second connect and
 * read timeouts. It adds the app's user agent when there is one, POSTs a body when given and reads
 * the whole reply as UTF-8 text. request chooses between GET and a form POST, and post builds the
 * form body from a map. postMultipart and uploadFiles assemble a multipart body in memory with
 * writeField and writePart. executeMultipart appends the closing boundary and sends the body.
 * post, postMultipart and uploadFiles turn any IOException into NetErrorException, keeping only
 * its text.
 */
package com.cysanor.common.network;

import android.net.Uri;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls to the book server over HttpURLConnection; every call returns the response body.
 * get/request pass transport failures on as IOException; every call throws NetErrorException
 * when the server answers with an HTTP error, and the post/upload calls also for transport failures.
 */
public class HttpReporter {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Separates the multipart parts; the parts are not scanned for it, so it must not occur inside
     * any field value or file content.
     */
    private static final String BOUNDARY = "----CommonBoundary7MA4YWxkTrZu0gW";

    public static String get(String url) throws IOException, NetErrorException {
        return request(url, null);
    }

    /**
     * GET when postData is null, else a form POST of postData ("a=1&b=2").
     */
    public static String request(String url, String postData) throws IOException, NetErrorException {
        // The form content type is sent only with a body; a null postData makes execute send a
        // plain GET. The body is encoded as UTF-8 bytes.
        return execute(url, postData == null ? null : "application/x-www-form-urlencoded",
                postData == null ? null : postData.getBytes("UTF-8"));
    }

    /**
     * Form POST of params; withCommonParams appends CommonParams to the URL, encode URL-encodes
     * the values (else they are sent as they are).
     */
    public static String post(String url, Map<String, String> params, boolean withCommonParams, boolean encode)
            throws NetErrorException {
        StringBuilder body = new StringBuilder();
        // Keys are always URL-encoded and a null value becomes empty: {a:"x y", b:null} with
        // encode gives "a=x%20y&b=", in the map's iteration order.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            body.append(Uri.encode(e.getKey())).append('=').append(encode ? Uri.encode(value) : value);
        }
        try {
            // Even an empty map is sent as a POST, because request sends a GET only for a null
            // body.
            return request(withCommonParams ? CommonParams.buildUrl(url) : url, body.toString());
        } catch (IOException e) {
            // Only the exception's text is kept; its type and stack are dropped.
            throw new NetErrorException(e.toString());
        }
    }

    /**
     * multipart/form-data: params as fields, each attachment as a file part named by its key.
     */
    public static String postMultipart(String url, Map<String, String> params, Map<String, String> attachments)
            throws NetErrorException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> e : params.entrySet()) {
                writeField(out, e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : attachments.entrySet()) {
                // Each attachment's value is the content of the part, not a file path: its UTF-8
                // bytes are sent, with the key used as both field name and filename.
                writePart(out, e.getKey(), e.getKey(), e.getValue().getBytes("UTF-8"));
            }
            return executeMultipart(url, out);
        } catch (IOException e) {
            throw new NetErrorException(e.toString());
        }
    }

    /**
     * multipart/form-data with the files as parts "file0", "file1", … and the fields isUpdated and
     * reason.
     */
    public static String uploadFiles(String url, List<String> files, boolean isUpdated, String reason)
            throws NetErrorException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // These fields come before the file parts; writeField sends a null reason as an empty
            // field.
            writeField(out, "isUpdated", String.valueOf(isUpdated));
            writeField(out, "reason", reason);
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    // Each file is read wholly into memory before sending; a missing file throws
                    // FileNotFoundException, which ends the upload as NetErrorException.
                    File file = new File(files.get(i));
                    InputStream in = new FileInputStream(file);
                    try {
                        writePart(out, "file" + i, file.getName(), readAll(in));
                    } finally {
                        // Closed even when reading fails, before the exception reaches the catch
                        // below.
                        in.close();
                    }
                }
            }
            return executeMultipart(url, out);
        } catch (IOException e) {
            throw new NetErrorException(e.toString());
        }
    }

    private static String executeMultipart(String url, ByteArrayOutputStream out) throws IOException, NetErrorException {
        // The closing delimiter carries two trailing dashes and must come after every part; the
        // body is complete only after this write.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return execute(url, "multipart/form-data; boundary=" + BOUNDARY, out.toByteArray());
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        // Each part starts with "--" and the boundary and ends with CRLF, so the next delimiter or
        // the closing one starts on a new line.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
    }

    private static void writePart(OutputStream out, String name, String fileName, byte[] data) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.write("\r\n".getBytes("UTF-8"));
    }

    private static String execute(String url, String contentType, byte[] body) throws IOException, NetErrorException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            CommonApp app = CommonApp.getApp();
            // The header is set only when the app gives a non-empty user agent; otherwise the
            // connection's default is sent.
            String userAgent = app == null ? null : app.getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                // Fixed-length streaming sends the exact byte count as Content-Length instead of
                // letting the connection buffer the body.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any 4xx or 5xx status throws before the body is read, so no error page is returned
            // as a reply; lower codes go on to the read.
            if (code >= 400) {
                throw new NetErrorException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including the HTTP error throw.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads 8 KB chunks until end of stream, holding the whole body in memory.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
