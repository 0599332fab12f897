/*
 * Pop-up window that shows an image with a save button and closes when the image is tapped. Every
 * public show entry point calls show(), which centres the window on the activity's decor view, or
 * shows a toast instead when the image is marked invalid. After showing, a toolbar overlay is
 * shown or hidden according to the night reading style.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

public class ImageZoomPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;

    private String imagePath;
    private Bitmap image;

    //布局控件
    private FrameLayout container;

    private View toolbarView;

    /**
     * When set, show and save both show the error toast instead of acting.
     */
    private boolean imageInvalid;

    /**
     * 弹出框显示错误
     */
    private void showLoadError() {
        // Skipped when the activity is gone or finishing, so no toast is raised for a closing
        // screen.
        if (activity != null && !activity.isFinishing()) {
            ToastUtil.show(activity.getString(R.string.txt_epub_img_err));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.epub_zoom_image_save: {
                // A null or recycled bitmap gets the same error toast as an invalid image.
                if (imageInvalid || image == null || image.isRecycled()) {
                    showLoadError();
                    break;
                }

                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                // The file name comes from the path's hash, so one path always maps to the same
                // name; a negative hash gives a name such as "zw-123.jpg".
                boolean success = BitmapFileSaver.saveBitmap(image, dirPath, "/zw" + imagePath.hashCode() + ".jpg"); //保存图片
                if (success) {
                    ToastUtil.show("已保存到图库");
                } else {
                    ToastUtil.show("下载失败");
                }
            }
            break;

            case R.id.epub_zoom_imageview: {
                dismiss();
            }
            break;
        }
    }

    protected void applyNightMode() {
        if (container != null) {
            if (ReadStyle.isNight(ReadSettings.getReadStyle())) {
                toolbarView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarView.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                // A measure spec of 0 is UNSPECIFIED on both axes, so the container reports its
                // natural height, which the toolbar then copies.
                container.measure(0, 0);
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = container.getMeasuredHeight();
                toolbarView.setLayoutParams(params);
            } else {
                toolbarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The anchor and offsets are ignored; every show request goes through show().
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        show();
    }

    @Override
    public void showAsDropDown(View anchor) {
        show();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        show();
    }

    public void show() {
        // The isShowing check stops a second call from trying to show the window again while it is
        // already open.
        if (!isShowing()) {
            if (imageInvalid) {
                showLoadError();
            } else {
                super.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                applyNightMode();
            }
        }
    }
}
