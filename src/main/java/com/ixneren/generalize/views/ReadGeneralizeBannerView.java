/*
 * Hosts the reading page banner: a GeneralizeView sized to the screen width by the banner
 * dimension, over a background copied from the reading theme, with a night view shown in night
 * style. bindAd applies the night state and background before passing the listener and bean to the
 * ad view, so the banner matches the page even when no ad appears. refreshBackground can also be
 * called alone after the theme changes.
 */
package com.ixneren.generalize.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixneren.generalize.beans.AdBean;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.tortevio.txtmfdzs.R;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;

/**
 * 阅读页面推广位的整合视图
 */
public class ReadGeneralizeBannerView extends FrameLayout {
    private View nightView;
    private GeneralizeView adView;

    public ReadGeneralizeBannerView(Context context) {
        super(context);
        initView();
    }

    public ReadGeneralizeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReadGeneralizeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wgt_read_banner_ad_layout, this, true);
        nightView = findViewById(R.id.read_banner_night_view);
        adView = (GeneralizeView) findViewById(R.id.read_banner_view);
        adView.setVisibility(GONE);
        adView.setImageSize(GlobalApp.getInstance().getScreenWidth(), getResources().getDimensionPixelSize(R.dimen.read_banner_dm_height));
    }

    /**
     * 绑定广告
     *
     * @param generalizeBean
     */
    public void bindAd(AdBean generalizeBean, GeneralizeExposureListener listener) {
        setNightMode(ReadStyle.isNight(ReadSettings.getReadStyle()));
        refreshBackground();
        adView.setGeneralizeViewListener(listener);
        adView.setGeneralize(generalizeBean);
    }

    public void setShowCloseButton(boolean show) {
        adView.setShowCloseButton(show);
    }

    /**
     * 刷新日间模式背景
     */
    public void refreshBackground() {
        // The old background is detached before its bitmap is recycled, so the view never draws a
        // recycled bitmap. Only BitmapDrawable backgrounds are recycled.
        Drawable d = getBackground();
        setBackgroundDrawable(null);
        if (d != null && d instanceof BitmapDrawable) {
            ((BitmapDrawable) d).getBitmap().recycle();
        }
        // A ZLColor setting is used as is. For any other value, the classical and parchment styles
        // get a fixed colour and every other style gets no background.
        Object bgObject = ReadSettings.getReadBackground();
        ZLColor zlColor = null;
        if (bgObject instanceof ZLColor) {
            zlColor = (ZLColor) bgObject;
        } else {
            ReadStyle readStyle = ReadSettings.getReadStyle();
            if (readStyle.equals(ReadStyle.CLASSICAL)) {
                zlColor = new ZLColor(0xeae8e4);
            } else if (readStyle.equals(ReadStyle.PARCHMENT)) {
                zlColor = new ZLColor(0xd1c6a6);
            }
        }

        setBackgroundDrawable(zlColor != null ? createColorDrawable(ZLAndroidColorUtil.rgb(zlColor)) : null);
    }

    /**
     * Paints the colour into a 1x1 bitmap that the drawable stretches over the view, so
     * refreshBackground can later recycle it through its BitmapDrawable branch. ARGB_4444 keeps 4
     * bits per channel, so the colour is stored at reduced precision.
     */
    private final BitmapDrawable createColorDrawable(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        colorDrawable.setBounds(0, 0, 1, 1);
        colorDrawable.draw(canvas);
        return new BitmapDrawable(bitmap);
    }

    /**
     * 设置无广告界面的黑夜模式遮罩
     *
     * @param isNight
     */
    public void setNightMode(boolean isNight) {
        // Only the night view changes; the ad view's visibility is left alone.
        if (isNight) {
            nightView.setVisibility(VISIBLE);
        } else {
            nightView.setVisibility(GONE);
        }
    }
}
