package com.ixneren.webserver;

import android.content.Context;
import android.content.res.AssetManager;

import com.ixneren.readerapi.utils.BitmapFileSaver;

import java.io.File;
import java.io.IOException;

/** Copies a folder of the APK's assets, with its subfolders, into a folder on disk. */
public class CopyUtil {
    private final AssetManager assets;

    public CopyUtil(Context context) {
        assets = context.getAssets();
    }

    public void copyAssets(String assetDir, String destDir) throws IOException {
        String[] names = assets.list(assetDir);
        // list gives an empty array for a file, so any path without entries is opened as a file
        // asset.
        if (names == null || names.length == 0) {
            // not a folder: a file
            copyFile(assetDir, new File(destDir));
            return;
        }
        new File(destDir).mkdirs();
        for (String name : names) {
            // Asset paths take "/" as separator whatever the platform.
            copyAssets(assetDir + "/" + name, destDir + "/" + name);
        }
    }

    private void copyFile(String asset, File dest) throws IOException {
        BitmapFileSaver.write(assets.open(asset), dest);
    }
}
