// Stand-in for the Wi-Fi transfer web server, named b (listener b.a, start c(), stop d()) in the
// app's calls: nanohttpd-webserver's SimpleWebServer serving the given folders, plus a multipart
// file upload (POST to any path) that saves each file into the last folder and tells the
// listener on the request's thread: a(file) for a new file, b(file) when it replaced one.
package fi.iki.elonen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b extends SimpleWebServer {
    public interface a {
        /** A file was uploaded. */
        void a(File file);

        /** A file was uploaded over one of the same name. */
        void b(File file);
    }

    private final File uploadDir;
    private final a listener;

    public b(String host, int port, List<File> roots, boolean quiet, a listener) {
        super(host, port, roots, quiet);
        this.uploadDir = roots.get(roots.size() - 1);
        this.listener = listener;
    }

    /** Starts serving. */
    public void c() throws IOException {
        start();
    }

    /** Stops serving. */
    public void d() {
        stop();
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST) {
            return super.serve(session);
        }
        String type = session.getHeaders().get("content-type");
        if (type != null && !type.toLowerCase().contains("charset")) {
            // browsers send file names in UTF-8 without saying so
            session.getHeaders().put("content-type", type + "; charset=UTF-8");
        }
        Map<String, String> files = new HashMap<String, String>();
        StringBuilder saved = new StringBuilder();
        try {
            session.parseBody(files);
            for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
                List<String> names = param.getValue();
                for (int i = 0; i < names.size(); i++) {
                    String tmp = files.get(i == 0 ? param.getKey() : param.getKey() + (i + 1));
                    String name = new File(names.get(i)).getName();
                    if (tmp == null || name.isEmpty()) {
                        continue;
                    }
                    File dest = new File(uploadDir, name);
                    boolean replaced = dest.exists();
                    copy(new File(tmp), dest);
                    if (replaced) {
                        listener.b(dest);
                    } else {
                        listener.a(dest);
                    }
                    saved.append(name).append('\n');
                }
            }
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        } catch (ResponseException e) {
            return newFixedLengthResponse(e.getStatus(), MIME_PLAINTEXT, e.getMessage());
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, saved.toString());
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
