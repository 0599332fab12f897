/*
 * Full-screen dark overlay that shows the search result guide image once and closes on any tap.
 * showGuide clears its config flag and then centres the window on the decor view. onDismiss clears
 * the image, recycles any bitmap it holds and drops the activity, so a later showGuide does
 * nothing. From Lollipop on, setLayoutInScreen lets the window extend under the status bar.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixneren.reader.ui.util.GlobalApp;
import com.cysanor.common.utils.DensityUtil;
import com.tortevio.txtmfdzs.R;

import java.lang.reflect.Field;

public class SearchResultGuidePopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    /*
     * Variables
     * */

    private Activity activity;

    private final View rootView;

    private ImageView guideImage;

    private Bitmap guideBitmap;

    /*
                        * Constructors
                        * */

    /**
     * 构造函数
     */
    public SearchResultGuidePopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // Focusable, with outside touches off, so every tap reaches the root view's click
        // listener, which dismisses the window.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d8000000")));
        setOnDismissListener(this);

        rootView = LayoutInflater.from(this.activity).inflate(R.layout.popup_search_result_guide, null);
        guideImage = (ImageView) rootView.findViewById(R.id.iv_guide);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
            // The new top margin is twice the old one plus the status bar height; for example, a
            // margin of 20 and a bar of 24 give 64.
            layoutParams.topMargin += layoutParams.topMargin + DensityUtil.getStatusBarHeight(activity);
        }

        rootView.setOnClickListener(this);
        setContentView(rootView);
        //窗口充满全屏
        setLayoutInScreen(true);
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

        // The image is cleared before any recycle so the view never draws a recycled bitmap.
        guideImage.setImageBitmap(null);
        if (guideBitmap != null && !guideBitmap.isRecycled()) {
            guideBitmap.recycle();
        }
        guideBitmap = null;
        // With the activity cleared, showGuide's null check stops this instance from being shown
        // again.
        activity = null;
    }

    /**
     * 显示引导页
     */
    public void showGuide(View anchor) {
        if (activity != null && !activity.isFinishing()) {
            // The flag is cleared before showing, so the guide appears only once.
            GlobalApp.getInstance().getBookShelfConfig().setShowSearchResultGuide(false);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    //=========工具==========

    public void setLayoutInScreen(boolean layoutInScreen) {
        // Below Lollipop, the call returns without changing anything.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            Class<?> cl = PopupWindow.class;
            // Sets PopupWindow's private mLayoutInScreen field by reflection; if the field is
            // missing, the stack trace is printed and the default layout stays.
            Field field = cl.getDeclaredField("mLayoutInScreen");
            field.setAccessible(true);
            field.set(this, layoutInScreen);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
