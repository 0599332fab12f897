/*
 * Builds the panel shown between chapters while reading: book name, author, current and next
 * chapter, an ad slot, and buttons to continue or remove ads. initView inflates the layout and
 * sizes the ad image from the slot's percent layout params, so the image matches the share of the
 * screen the slot covers. bindAd sets the listener that hears hides, sets whether the remove-ad
 * button shows, passes the bean to the GeneralizeView, and lays a night mask over the panel in
 * night style. Detaching drops the listener until bindAd runs again.
 */
package com.ixneren.generalize.views;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixneren.generalize.beans.AdBean;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.report.ReportManager;
import com.tortevio.txtmfdzs.R;

public class ReadChapterInsetView extends PercentFrameLayout implements View.OnClickListener {
    private TextView bookNameView, authorView, currChapterView, nextChapterView;
    private View closeAdView;
    private GeneralizeView adView;
    private GeneralizeExposureListener listener;
    private View nightMask;

    public ReadChapterInsetView(Context context) {
        super(context);
        initView(context);
    }

    public ReadChapterInsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadChapterInsetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOnClickListener(this);
        setBackgroundColor(Color.parseColor("#eee6d6"));
        LayoutInflater.from(context).inflate(R.layout.wgt_read_inset_layout, this);
        bookNameView = (TextView) findViewById(R.id.wgt_read_inset_book_name);
        authorView = (TextView) findViewById(R.id.wgt_read_inset_book_author);
        currChapterView = (TextView) findViewById(R.id.wgt_read_inset_curr_chapter);
        nextChapterView = (TextView) findViewById(R.id.wgt_read_inset_next_chapter);
        findViewById(R.id.wgt_read_inset_continue).setOnClickListener(this);
        closeAdView = findViewById(R.id.wgt_read_inset_get_rid_of_ad);
        closeAdView.setOnClickListener(this);
        adView = (GeneralizeView) findViewById(R.id.wgt_read_inset_ad_layout);
        adView.setVisibility(GONE);
        // Percent info exists only when the slot's params carry it; without it the image keeps its
        // own bitmap size. Example: a 0.9 width percent on a 1080 px wide screen gives
        // round(972.0) = 972 px.
        LayoutParams adLayoutParams = (LayoutParams) adView.getLayoutParams();
        if (adLayoutParams != null) {
            PercentLayoutHelper.PercentLayoutInfo adParams = adLayoutParams.getPercentLayoutInfo();
            if (adParams != null) {
                adView.setImageSize(Math.round(GlobalApp.getInstance().getScreenWidth() * adParams.widthPercent), Math.round(GlobalApp.getInstance().getScreenHeight() * adParams.heightPercent));
            }
        }
        // This replaces the setOnClickListener(this) above, so a tap on the background hides the
        // inset. onClick(View) still serves the continue and remove-ad buttons. listener is null
        // until bindAd and again after detach; a tap then only hides the inset.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (listener != null) listener.onAdHidden();
            }
        });
    }

    /**
     * 绑定插页广告
     *
     * @param adBean
     * @param listener
     */
    public void bindAd(AdBean adBean, GeneralizeExposureListener listener, boolean showRemoveAdButton) {
        this.listener = listener;
        // Set on every bind, so a reused panel does not keep the previous choice.
        if (showRemoveAdButton) {
            closeAdView.setVisibility(VISIBLE);
        } else {
            closeAdView.setVisibility(GONE);
        }
        // The listener goes in before the bean, since setGeneralize consults it immediately.
        adView.setGeneralizeViewListener(listener);
        adView.setGeneralize(adBean);
        // The mask is created once and added last, so it draws above every inflated child,
        // including the ad; later binds only toggle it.
        if (ReadSettings.getReadStyle().equals(ReadStyle.NIGHT)) {
            if (nightMask == null) {
                nightMask = new View(getContext());
                nightMask.setBackgroundColor(getContext().getResources().getColor(R.color.common_night_mode_color));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                addView(nightMask, params);
            }
            nightMask.setVisibility(VISIBLE);
        } else if (nightMask != null) {
            nightMask.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons tell the listener set by bindAd, when there is one.
            case R.id.wgt_read_inset_get_rid_of_ad:
                // Reports the remove-ad tap before opening the VIP index page.
                ReportManager.report("1522", "");
                IntentNavigator.openUrl(getContext(), UrlManager.getShortVipIndexUrl());
                if (listener != null) listener.onAdHidden();
                break;
            case R.id.wgt_read_inset_continue:
                if (listener != null) listener.onAdHidden();
                break;
        }
    }

    /**
     * 设置书籍信息
     *
     * @param name
     * @param author
     */
    public void setBookInfo(String name, String author) {
        bookNameView.setText(name);
        // A null or empty author is shown as 未知 in the book_author format.
        authorView.setText(getContext().getString(R.string.book_author, TextUtils.isEmpty(author) ? "未知" : author));
    }

    /**
     * 设置将要开始阅读的章节
     *
     * @param curr
     * @param next
     */
    public void setChapterInfo(String curr, String next) {
        currChapterView.setText(curr);
        nextChapterView.setText(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Afterwards, taps and button clicks reach no listener until bindAd sets one again.
        super.onDetachedFromWindow();
        listener = null;
    }
}
