/*
 * Starts the system camera or an image picker for a result, turns what comes back into a local
 * file path, and finishes with that path as a file URI. A picked item arrives as a content URI
 * that PictureManager resolves to a path. A camera photo arrives as a bitmap in the data extra and
 * is first saved to the cache folder.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cysanor.common.utils.ToastUtil;
import com.ixneren.reader.picture.PictureManager;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.tortevio.txtmfdzs.R;

import java.io.File;

/**
 * Takes a photo with the camera or picks a picture from the album, and returns it as a file URI
 * (RESULT_OK) to the screen that asked.
 */
public class OperPictureActivity extends Activity {
    private static final String EXTRA_CAMERA = "camera";

    public static Intent createTakePhotoIntent(Context context) {
        return new Intent(context, OperPictureActivity.class).putExtra(EXTRA_CAMERA, true);
    }

    public static Intent createPickAlbumIntent(Context context) {
        return new Intent(context, OperPictureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreated screen the request is already running, so it is not started a second
        // time.
        if (savedInstanceState == null) {
            Intent pick = getIntent().getBooleanExtra(EXTRA_CAMERA, false) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(pick, 1);
            } catch (Exception e) {
                ToastUtil.show(R.string.b_picture_fail);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // A cancel gets no toast and no setResult, so the caller sees RESULT_CANCELED. The request
        // code is not checked.
        if (resultCode == RESULT_OK && data != null) {
            if (data.getData() != null) {
                path = PictureManager.getPathFromUri(this, data.getData());
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                // A time-based name keeps earlier photos in the cache from being overwritten.
                String name = "photo_" + System.currentTimeMillis() + ".jpg";
                if (BitmapFileSaver.saveBitmap((Bitmap) data.getExtras().get("data"), getCacheDir().getPath(), name)) {
                    path = new File(getCacheDir(), name).getPath();
                }
            }
            if (path == null) {
                ToastUtil.show(R.string.b_picture_fail);
            }
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().setPackage(getPackageName()).setData(Uri.fromFile(new File(path))));
        }
        finish();
    }
}
