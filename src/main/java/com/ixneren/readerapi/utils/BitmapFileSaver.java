package com.ixneren.readerapi.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: text files, asset and directory copies, moves, deletes and bitmap saving.
 * Failures are logged and reported through the return value.
 */
public class BitmapFileSaver {

    /** Reads the stream to its end as UTF-8 and closes it; null on failure. */
    public static String readString(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out);
            // The whole stream is buffered before decoding, so a multi-byte character split across
            // reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the input even when the copy fails; readString(String) relies on this for the
            // FileInputStream it opens.
            close(is);
        }
    }

    /** Reads a whole text file; null when it is missing or unreadable. */
    public static String readString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return readString(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes str to path as UTF-8, creating the parent directories. */
    public static boolean writeString(String path, String str) {
        // A null string writes nothing and leaves any existing file as it is.
        if (str == null) {
            return false;
        }
        try {
            return write(new java.io.ByteArrayInputStream(str.getBytes("UTF-8")), new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Moves src onto dst, replacing dst. */
    public static boolean moveFile(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        if (!from.exists()) {
            return false;
        }
        mkParent(to);
        // The target is deleted first because renameTo may refuse to overwrite; when the rename
        // then fails, dst is already gone and src stays.
        if (to.exists() && !to.delete()) {
            return false;
        }
        return from.renameTo(to);
    }

    /** Copies the asset assetDir/fileName to destDir/fileName. */
    public static boolean copyAssets(Context context, String assetDir, String destDir, String fileName) {
        try {
            return write(context.getAssets().open(assetDir + "/" + fileName), new File(destDir, fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the files of src that the filter accepts into dst, descending into accepted directories. */
    public static boolean copyFiles(String src, String dst, FileFilter filter) {
        File[] files = new File(src).listFiles(filter);
        if (files == null) {
            return false;
        }
        boolean ok = true;
        for (File f : files) {
            File target = new File(dst, f.getName());
            try {
                // &= evaluates its right side every time, so one failed entry does not stop the
                // rest; an accepted directory with nothing to copy is not created in dst.
                ok &= f.isDirectory() ? copyFiles(f.getPath(), target.getPath(), filter)
                        : write(new FileInputStream(f), target);
            } catch (IOException e) {
                e.printStackTrace();
                ok = false;
            }
        }
        return ok;
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children's results are ignored; file.delete below fails while any remain.
                delete(child);
            }
        }
        // A path that no longer exists counts as deleted, so a missing path returns true.
        return file.delete() || !file.exists();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Saves the bitmap as a JPEG file dir/name. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name);
        mkParent(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG quality 90 on the 0 to 100 scale; any alpha is lost.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /** Writes the stream to the file and closes both. */
    public static boolean write(InputStream in, File file) throws IOException {
        mkParent(file);
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
            return true;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies the stream to its end into out; neither is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    private static void mkParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it fails, opening the file throws.
            parent.mkdirs();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
