/*
 * Reads a whole asset file into a String.
 */
package com.cysanor.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    /** The asset's text (UTF-8), or null when it can't be read. */
    public static String readText(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Copies in 4 KB chunks until read() returns -1, so the asset is read whole before
                // being decoded as UTF-8.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // The finally block closes the stream even when reading fails. An IOException from
                // open, read or close ends in the null return.
                in.close();
            }
        } catch (IOException e) {
            LogUtil.warn("AssetUtil", path + ": " + e);
            return null;
        }
    }
}
