/*
 * Full-screen dark overlay that shows the reading guide image and closes on a tap. show() turns
 * the guide off in the user settings, decodes the guide resource, wraps it as a nine-patch with
 * top and bottom padding from GlobalApp, and centres the window. onDismiss clears the image,
 * recycles the bitmap and drops the activity, so a later show() does nothing.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixneren.reader.ui.util.GlobalApp;
import com.tortevio.txtmfdzs.R;

public class ReadGuidePopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    /*
     * Variables
     * */

    private Activity activity;

    private ImageView imageView;

    private Bitmap guideBitmap;

    /*
                        * Constructors
                        * */

    /**
     * 构造函数
     */
    public ReadGuidePopup(Activity activity) {
        super(activity);
        this.activity = activity;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d8000000")));

        setOnDismissListener(this);

        imageView = new ImageView(activity);
        // FIT_XY stretches the nine-patch over the whole window.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(this);
        setContentView(imageView);
    }

    /*
     * Methods
     * */

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismiss() {

        // The view's image is cleared before the bitmap is recycled, so it never tries to draw a
        // recycled bitmap.
        imageView.setImageBitmap(null);
        if (guideBitmap != null && !guideBitmap.isRecycled()) {
            guideBitmap.recycle();
        }
        guideBitmap = null;
        // With the activity cleared, the null check in show() stops this instance from being shown
        // again.
        activity = null;
    }

    /**
     * 显示引导页
     */
    public void show() {
        if (activity != null && !activity.isFinishing()) {
            // The setting is turned off before the popup is shown, so the guide is offered only
            // once.
            GlobalApp.getInstance().getUserInfo().setGuideEnabled(false); //不再提示
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            // ARGB_4444 uses half the memory of ARGB_8888 per pixel at lower colour depth.
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            guideBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.read_guide, opt);

            // Only the top and bottom padding come from GlobalApp; left and right are 0.
            NinePatchDrawable drawable = new NinePatchDrawable(activity.getResources(), guideBitmap, guideBitmap.getNinePatchChunk(), new Rect(0, GlobalApp.getInstance().getGuideTopPadding(), 0, GlobalApp.getInstance().getGuideBottomPadding()), null);
            imageView.setImageDrawable(drawable);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
