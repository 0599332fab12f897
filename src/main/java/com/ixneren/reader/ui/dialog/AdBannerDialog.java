/*
 * Shows an ad image with two buttons and records the ad and its click state in preferences. The
 * caller passes the ad and its bitmap through setData before show, because show reads the ad id
 * right away. initViews then sizes the image view to the bitmap. show writes the ad key, resets
 * the click flag and reports the display. Tapping the image or the right button sets the click
 * flag and opens the ad, and every tap closes the dialog.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.report.StatReporter;
import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.DateUtil;
import com.tortevio.txtmfdzs.R;

import java.util.Date;

public class AdBannerDialog extends BaseDialog implements View.OnClickListener {

    public static AdBannerDialog newInstance() {
        return new AdBannerDialog();
    }

    private AdBean adBean;

    private Bitmap bitmap;

    private ImageView imageView;

    /**
     * The bitmap handed in here is recycled when the view or the dialog is destroyed, so the
     * caller must not draw it afterwards.
     */
    public void setData(AdBean adBean, Bitmap bitmap) {
        this.adBean = adBean;
        this.bitmap = bitmap;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_ad_banner_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        imageView = (ImageView) findView(R.id.alert_image_view);
        imageView.setOnClickListener(this);
        findView(R.id.alert_right_btn).setOnClickListener(this);
        findView(R.id.alert_left_btn).setOnClickListener(this);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Sets the view height to the bitmap's pixel height; a missing or recycled bitmap
            // leaves the layout's own size.
            imageView.getLayoutParams().height = bitmap.getHeight();
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        StringBuffer sb = new StringBuffer();
        // Joins the ad id, a fixed marker and today's date, so an ad with id 12 gives "12#ad_key#"
        // followed by the day in yyyy-MM-dd form.
        String value = sb.append(adBean.getId())
                .append("#ad_key#")
                .append(DateUtil.format(new Date(), "yyyy-MM-dd")).toString();
        ConfigPrefs.getInstance().putString("ad_key", value);
        ConfigPrefs.getInstance().putString("ad_click_key", "0");
        StatReporter.getInstance(activity).report("2");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check turns this second release into a no-op when onDestroyView has
        // already recycled the bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        adBean = null;
    }

    @Override
    public void onClick(View v) {
        // Only the image and the right button count as a click; the left button just dismisses.
        if (v.getId() == R.id.alert_image_view || v.getId() == R.id.alert_right_btn) {
            ConfigPrefs.getInstance().putString("ad_click_key", "1");
            GeneralizeManager.getInstance().openGeneralize(getActivity(), adBean, null);
        }
        dismiss();
    }
}
