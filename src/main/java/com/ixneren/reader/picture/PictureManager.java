package com.ixneren.reader.picture;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.utils.LogUtil;
import com.ixneren.reader.ui.OperPictureActivity;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.tortevio.txtmfdzs.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures picked for a feedback: each picked picture gets a small copy in the app's picture
 * folder (the user's own file is never changed); those copies are what the feedback uploads.
 */
public class PictureManager {
    /** Request codes of the picture pickers (results go to the activity that asked). */
    public static final int REQUEST_ALBUM = 2;
    public static final int REQUEST_CAMERA = 4;

    /**
     * Maps the source path to its upload copy's path, in the order the pictures were picked. It is
     * guarded by the class lock.
     */
    private static final Map<String, String> COPIES = new LinkedHashMap<>();

    private static File folder() {
        // The folder lives under the app's cache directory, which the system may clear, so it is
        // recreated on every call.
        File dir = new File(CommonApp.getApp().getCacheDir(), "feedback_pictures");
        dir.mkdirs();
        return dir;
    }

    private static String source(String pathOrUri) {
        return pathOrUri != null && pathOrUri.startsWith("file://") ? pathOrUri.substring("file://".length()) : pathOrUri;
    }

    /** Lets the user take a photo (takePhoto) or pick one from the album; the activity gets the result. */
    public static void selectPicture(Activity activity, boolean takePhoto) {
        // The request code tells the result handler which picker answered.
        activity.startActivityForResult(takePhoto ? OperPictureActivity.createTakePhotoIntent(activity)
                : OperPictureActivity.createPickAlbumIntent(activity), takePhoto ? REQUEST_CAMERA : REQUEST_ALBUM);
    }

    /** The file path of a picked picture (a content item is copied into the picture folder). */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The media store's file path is used only when it is non-empty and readable;
            // otherwise the content is copied below.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))
                    && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.warn("PictureManager", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The timestamp keeps repeated picks from overwriting each other. The name always ends in
        // .jpg.
        File copy = new File(folder(), "pick_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // The loop stops at the end of the stream. A null stream leaves an empty copy whose
            // path is still returned.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            if (in != null) {
                in.close();
            }
            return copy.getPath();
        } catch (Exception e) {
            LogUtil.warn("PictureManager", e.toString());
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) width), Math.max(1, (int) height), true);
    }

    /** Keeps bitmap as the upload copy of the picture at path (a path or "file://" URI). */
    public static synchronized void saveBitmap(Bitmap bitmap, String path) {
        String source = source(path);
        if (bitmap == null || TextUtils.isEmpty(source)) {
            return;
        }
        // The name comes from the source path's hash, so saving the same picture again overwrites
        // its copy: a hash of 255 gives "fb_ff.jpg".
        String name = "fb_" + Integer.toHexString(source.hashCode()) + ".jpg";
        if (BitmapFileSaver.saveBitmap(bitmap, folder().getPath(), name)) {
            // The picture is recorded only when the bitmap was written.
            COPIES.put(source, new File(folder(), name).getPath());
        }
    }

    /** Drops the picture at path from the feedback, with its copy. */
    public static synchronized void deletePicture(String path) {
        String copy = COPIES.remove(source(path));
        if (copy != null) {
            BitmapFileSaver.delete(copy);
        }
    }

    /** The upload copies of the pictures picked so far. */
    public static synchronized Collection<String> getSelectedPictures() {
        // This returns a copy, so callers can iterate while pictures are added or removed.
        return new ArrayList<>(COPIES.values());
    }

    public static synchronized void clearPictures() {
        for (String copy : COPIES.values()) {
            BitmapFileSaver.delete(copy);
        }
        COPIES.clear();
    }

    /**
     * Sends the feedback with its pictures; the answer as JSON {code: "0" for success, msg}. Call
     * it off the UI thread.
     */
    public static String submitFeedback(List<String> pictures, String content, String phone, String qq)
            throws UnsupportedEncodingException {
        // With both given the contact is "phone/qq", for example "123/456"; with one given it is
        // that one; with neither it is phone, possibly null or empty.
        String contact = TextUtils.isEmpty(qq) ? phone : TextUtils.isEmpty(phone) ? qq : phone + "/" + qq;
        String code = "-1";
        String msg = null;
        try {
            JSONObject reply = new JSONObject(HttpReporter.uploadFiles(UrlManager.getFeedBackImageAndTextUrl(content, contact),
                    pictures, pictures != null && !pictures.isEmpty(), ""));
            // A missing code counts as failure. A network or parse error also leaves "-1".
            code = reply.optString("error_code", "-1");
            msg = reply.optString("error_msg");
        } catch (Exception e) {
            LogUtil.warn("PictureManager", e.toString());
        }
        if (TextUtils.isEmpty(msg)) {
            // The server's message wins; a local text is used only when it sent none.
            msg = CommonApp.getApp().getString("0".equals(code) ? R.string.b_feedback_ok : R.string.b_feedback_fail);
        }
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
