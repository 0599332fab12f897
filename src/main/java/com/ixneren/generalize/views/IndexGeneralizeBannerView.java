/*
 * Hosts one GeneralizeView inflated from the index banner layout, on a white background. Every
 * constructor runs initView, which finds that child, hides it and sizes its image to the screen
 * width by the read_banner_dm_height dimension. The slot stays hidden until the child loads
 * content and shows itself.
 */
package com.ixneren.generalize.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixneren.reader.ui.util.GlobalApp;
import com.tortevio.txtmfdzs.R;

/**
 * 书城首页顶部广告位
 */
public class IndexGeneralizeBannerView extends FrameLayout {
    private GeneralizeView adView;

    public IndexGeneralizeBannerView(Context context) {
        super(context);
        initView();
    }

    public IndexGeneralizeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexGeneralizeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#ffffff"));
        LayoutInflater.from(getContext()).inflate(R.layout.wgt_index_banner_ad_layout, this, true);
        adView = (GeneralizeView) findViewById(R.id.v_index_book_ad_layout_view);
        // Both sizes are set, so cached images are fetched and laid out at the full banner size.
        adView.setVisibility(GONE);
        adView.setImageSize(GlobalApp.getInstance().getScreenWidth(), getResources().getDimensionPixelSize(R.dimen.read_banner_dm_height));
    }
}
