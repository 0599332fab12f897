/*
 * Wraps a GeneralizeView inflated from the bookshelf banner layout; the caller hands it ads
 * through bindAd instead of the child requesting its own. The child starts hidden. bindAd sets the
 * listener before the bean because setGeneralize consults the listener at once to decide whether
 * the slot may show.
 */
package com.ixneren.generalize.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixneren.generalize.beans.AdBean;
import com.tortevio.txtmfdzs.R;

/**
 * 推广位的整合视图
 */
public class IndexBookTypeGeneralizeBannerView extends FrameLayout {
    private GeneralizeView adView;

    public IndexBookTypeGeneralizeBannerView(Context context) {
        super(context);
        initView();
    }

    public IndexBookTypeGeneralizeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexBookTypeGeneralizeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wgt_bookshelf_banner_ad_layout, this, true);
        adView = (GeneralizeView) findViewById(R.id.v_shelf_book_ad_layout_view);
        // No image size is set here, so native images appear at their own bitmap size.
        adView.setVisibility(GONE);
    }

    /**
     * 绑定广告
     *
     * @param generalizeBean
     */
    public void bindAd(AdBean generalizeBean, GeneralizeExposureListener listener) {
        adView.setGeneralizeViewListener(listener);
        adView.setGeneralize(generalizeBean);
    }
}
