/*
 * Full-screen, mostly opaque dark overlay that shows the index guide images once and closes on any
 * tap. showGuide clears the config flag and then centres the window on the decor view. onDismiss
 * drops the activity reference, so after one dismissal showGuide does nothing on this instance.
 * setLayoutInScreen lets the window cover the status bar area on Lollipop and later.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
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

public class IndexGuidePopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    /*
     * Variables
     * */

    private Activity activity;

    private final View rootView;

    private ImageView guideImage1;
    private ImageView guideImage2;

    /*
                        * Constructors
                        * */

    /**
     * 构造函数
     */
    public IndexGuidePopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // Focusable, with outside touches off, so taps go to the content view, whose click
        // listener dismisses the window.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d8000000")));
        setOnDismissListener(this);

        rootView = LayoutInflater.from(this.activity).inflate(R.layout.popup_index_guide, null);
        guideImage1 = (ImageView) rootView.findViewById(R.id.index_guide_view1);
        // From KitKat on, the first guide image is pushed down by the status bar height so it
        // stays below the bar when the window is laid out under it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideImage1.getLayoutParams();
            layoutParams.topMargin += DensityUtil.getStatusBarHeight(activity);
        }
        guideImage2 = (ImageView) rootView.findViewById(R.id.index_guide_view2);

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
        // Clearing this makes showGuide's null check fail from now on, so a dismissed instance
        // cannot be shown again.
        activity = null;
    }

    /**
     * 显示引导页
     */
    public void showGuide(View anchor) {
        if (activity != null && !activity.isFinishing()) {
            // The flag is cleared before showing, so the guide is not offered again even if it is
            // closed at once.
            GlobalApp.getInstance().getBookShelfConfig().setShowIndexGuide(false);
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
            // PopupWindow has no public setter used here, so its private mLayoutInScreen field is
            // set by reflection; if the field is absent, the stack trace is printed and the
            // default layout stays.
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
