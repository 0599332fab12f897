/*
 * Shows one ad slot. It asks GeneralizeManager for ads of its adType, keeps the first AdBean
 * returned, and either shows that bean's cached image as a clickable ImageView or has AdSdkManager
 * start an SDK ad inside this layout. The view registers as a GeneralizeManager listener and
 * registers a ViewHandler with MessageCenter when created or re-attached, and on detach it
 * releases both of these, the request and the SDK ad. The state field tracks the SDK ad: 1 after
 * load, 2 once tryStartAd succeeds or a shown message arrives, and 0 when idle, hidden or failed.
 * setVisibility is overridden to load, show or hide content and to report shows and exposures, so
 * calling it has side effects; an optional GeneralizeExposureListener gates display through
 * isAdEnabled and receives the ad events.
 */
package com.ixneren.generalize.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.tortevio.txtmfdzs.R;
import com.tortevio.txtmfdzs.res.AttrStyleables;
import com.ixneren.reader.ui.util.ImageLoader2;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 推广位页面视图
 */
public class GeneralizeView extends RelativeLayout implements GeneralizeManager.GeneralizeListener {
    /**
     * 请求广告数据的ID
     */
    private String requestId;
    /**
     * 广告数据
     */
    private AdBean generalizeBean;
    /**
     * 页面返回主线程用Handler
     */
    protected ViewHandler handler;
    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 广告类型
     */
    private int adType = -1;
    /**
     * 是否在加载中
     */
    private boolean loading = false;
    /**
     * SDK广告对象
     */
    private Object adObject;
    /**
     * 当前显示新广告的状态
     */
    private int state = 0;
    /**
     * 显示推广图片的BitmapView宽度
     */
    private int imageWidth;
    /**
     * 显示推广图片的BitmapView高度
     */
    private int imageHeight;
    /**
     * 广告曝光提示回调
     */
    private GeneralizeExposureListener listener;
    /**
     * 当前图片缓存
     */
    private Bitmap cachedBitmap;
    /**
     * 是否显示右边的关闭按钮，默认为不显示
     */
    private boolean showCloseButton = false;

    public GeneralizeView(Context context) {
        super(context);
        init(context, null);
    }

    public GeneralizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GeneralizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Without the ad type attribute, adType stays -1 and load does nothing, even with auto load
     * set. The listener and the handler are registered before the optional load, so the view is
     * already listening when that request completes.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        boolean autoLoad = false;
        if (attrs != null) {
            // 属性索引：0 广告类型，1 自动加载，2 显示关闭按钮
            TypedArray array = context.obtainStyledAttributes(attrs, AttrStyleables.GeneralizeView);
            if (array.hasValue(0)) {
                adType = array.getInt(0, -1);
            }
            if (array.hasValue(1)) {
                autoLoad = array.getBoolean(1, false);
            }
            if (array.hasValue(2)) {
                showCloseButton = array.getBoolean(2, false);
            }
            array.recycle();
        }
        GeneralizeManager.getInstance().addListener(this);
        handler = new ViewHandler(this);
        MessageCenter.register(handler);
        if (autoLoad) load();
    }

    /**
     * 设置推广图片的BitmapView宽度和高度
     *
     * @param width
     * @param height
     */
    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /**
     * 开始请求推广数据
     */
    public void load() {
        // The returned id is what onGeneralizeLoaded matches against, so a newer call replaces the
        // id and results of older requests are dropped. Once a bean is held, further calls request
        // nothing.
        if (adType != -1 && generalizeBean == null) {
            loading = true;
            state = 1;
            requestId = GeneralizeManager.getInstance().requestGeneralize(new int[]{adType});
        }
    }

    /**
     * 设置曝光事件监听器
     *
     * @param l
     */
    public void setGeneralizeViewListener(GeneralizeExposureListener l) {
        this.listener = l;
    }

    /**
     * 显示推广位的内容的逻辑
     */
    protected void showAd() {
        // Only a non-native bean whose position is not 6 and whose state is 0 starts an SDK ad
        // here, so a repeated VISIBLE does not start a second one while state is 1 or 2. The
        // result of tryStartAd is not checked.
        if (generalizeBean != null && !generalizeBean.isNativeAd() && generalizeBean.getPosition() != 6 && state == 0) {
            removeAllViews();
            tryStartAd();
        }
    }

    /**
     * 隐藏推广位的内容的逻辑
     */
    protected void hideAd() {
        // Only undoes an SDK ad that tryStartAd started (state 2); it releases the SDK object and
        // resets state to 0, so a later showAd can start it again. state is reset before
        // setVisibility, which calls back into hideAd.
        if (generalizeBean != null && !generalizeBean.isNativeAd() && state == 2) {
            removeAllViews();
            AdSdkManager.getInstance().releaseAd(adObject);
            state = 0;
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // With no bean and no request in flight, VISIBLE starts a load; otherwise it tries to show
        // content. The view's own visibility changes further below.
        if (visibility == View.VISIBLE) {
            if (!loading && generalizeBean == null) {
                load();
            } else {
                showAd();
                // Here only a slot already visible (e.g. given a new bean) reports; one turning
                // visible reports its exposure below, with the show.
                if (generalizeBean != null && generalizeBean.isNativeAd() && getChildCount() > 0 && getVisibility() == View.VISIBLE) {
                    GeneralizeManager.getInstance().reportExposure(adType, generalizeBean);
                }
            }
        } else if (visibility == View.GONE) {
            hideAd();
        }
        // Reports and listener callbacks run only on an actual change, so repeating a value
        // reports once. INVISIBLE skips both branches above and only changes visibility, with no
        // listener call.
        if (getVisibility() != visibility) {
            if (generalizeBean != null) {
                LogUtil.d("zhongp", "getVisibility()>>>>>:   " + getVisibility() + "postion>>>" + generalizeBean.getPosition());
                LogUtil.d("zhongp", "setVisibility:   " + generalizeBean.getPosition());
            }
            super.setVisibility(visibility);
            if (visibility == View.GONE) {
                if (listener != null) listener.onAdHidden();
            } else if (visibility == View.VISIBLE) {
                if (generalizeBean != null) {
                    GeneralizeManager.getInstance().reportShow(adType, generalizeBean);
                    if (generalizeBean.isNativeAd() && getChildCount() > 0) {
                        GeneralizeManager.getInstance().reportExposure(adType, generalizeBean);
                    }
                }
                if (listener != null) {
                    // The false flag separates this path from SDK shows, which ViewHandler reports
                    // with true.
                    listener.onAdShown(generalizeBean == null ? "NONE" : generalizeBean.getProvider(), false, generalizeBean == null ? -1 : generalizeBean.getAdIndex());
                }
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach (as in recycled lists): registers again what the detach
        // released, so a new bean can be shown and SDK events reach the view.
        if (handler == null) {
            context = getContext();
            GeneralizeManager.getInstance().addListener(this);
            handler = new ViewHandler(this);
            MessageCenter.register(handler);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes what init or onAttachedToWindow set up and drops the bean, so a re-attached view
        // starts empty. A null handler is what onAttachedToWindow checks to register again, and
        // clearView makes any late message find no view and return.
        super.onDetachedFromWindow();
        if (handler != null) {
            MessageCenter.unregister(handler);
            handler.removeCallbacksAndMessages(null);
            handler.clearView();
            handler = null;
        }
        GeneralizeManager.getInstance().removeListener(this);
        if (!TextUtils.isEmpty(requestId)) {
            GeneralizeManager.getInstance().cancelRequest(requestId);
        }
        listener = null;
        AdSdkManager.getInstance().releaseAd(adObject);
        state = 0;
        context = null;
        adObject = null;
        generalizeBean = null;
    }

    /**
     * Uses imageWidth by imageHeight when both were set, else the bitmap's own pixels, centred and
     * stretched with FIT_XY. Example: after setImageSize(1080, 150), a 600x100 bitmap fills a
     * 1080x150 view.
     */
    private void addBitmapView(Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams;
        if (imageWidth > 0 && imageHeight > 0) {
            layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        }
        layoutParams.addRule(CENTER_IN_PARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        addView(imageView, layoutParams);
        imageView.setOnClickListener(clickListener);
        // If the listener reports the slot disabled, the image is still added but visibility is
        // left unchanged.
        boolean exposureEnable = listener == null || listener.isAdEnabled();
        if (exposureEnable) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Clears old children and recycles the previous bitmap before drawing the current bean. A
     * native bean is drawn only if its image is already cached; otherwise onImageCached draws it
     * when the image arrives. A non-native bean starts an SDK ad and shows the slot on success,
     * unless the listener reports the slot disabled.
     */
    private void refreshContent() {
        removeAllViews();
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        //回调判断当前广告位是否可用
        boolean canShow = listener == null || listener.isAdEnabled();
        if (generalizeBean != null) {
            if (generalizeBean.isNativeAd()) {
                //获取缓存图片
                cachedBitmap = ImageLoader2.getCacheBitmap(generalizeBean.getImageUrl(), imageWidth, imageHeight);
                if (cachedBitmap != null) {
                    //若缓存图片存在
                    addBitmapView(cachedBitmap);
                }
            } else {
                if (canShow) {
                    if (tryStartAd()) {
                        this.setVisibility(VISIBLE);
                    }
                } else {
                    state = 0;
                }
            }
        }
    }

    /**
     * 点击后的打开推广详情的逻辑
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads context, bean and listener at tap time, so a bean replaced by setGeneralize
            // opens the new one.
            GeneralizeManager.getInstance().openGeneralize(context, generalizeBean, listener);
        }
    };

    /**
     * 尝试加载和展示广告
     *
     * @return
     */
    private boolean tryStartAd() {
        // Chooses the AdSdkManager call by adType and sets state 2 on success. Types 1, 12 and 13
        // always create a new ad. Types 3 and 6 reuse the held ad while isAdAvailable accepts it,
        // and otherwise load one at the bean's ad index. Any other type fails. Each call casts
        // context to Activity, so the view must live in an Activity.
        boolean ret = true;
        switch (adType) {
            case 1:
            case 12:
            case 13:
                adObject = AdSdkManager.getInstance().createAd((Activity) context, generalizeBean.getAdId(), this, adType);
                ret = (adObject != null);
                break;
            // ret stays true here, so success for type 0 does not depend on what loadAd returns.
            case 0:
                adObject = AdSdkManager.getInstance().loadAd((Activity) context, generalizeBean.getAdId(), this, adType);
                break;
            case 3:
            case 6:
                if (adObject == null || (!AdSdkManager.getInstance().isAdAvailable(adObject))) {
                    LogUtil.d("AdSDKEntrance", ">>>>>>>>>>>>Adidx>>>" + generalizeBean.getAdIndex());
                    adObject = AdSdkManager.getInstance().loadIndexedAd((Activity) context, generalizeBean.getAdId(), this, adType, generalizeBean.getAdIndex());
                }
                ret = adObject != null;
                break;
            default:
                ret = false;
                break;
        }
        if (ret) {
            state = 2;
        }
        return ret;
    }

    /**
     * 设置推广内容
     *
     * @param bean
     */
    public void setGeneralize(AdBean bean) {
        // Sets content without a request. A request still in flight can replace this bean in
        // onGeneralizeLoaded if its id still matches.
        this.generalizeBean = bean;
        refreshContent();
    }

    /**
     * 推广数据请求回调处理
     *
     * @param requestId 请求ID
     * @param adType    广告类型
     * @param list      广告数据
     */
    @Override
    public void onGeneralizeLoaded(String requestId, final int adType, List<AdBean> list) {
        // The id must match the latest load and the type must match this view's adType, so results
        // meant for other slots are dropped.
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        if (!requestId.equals(this.requestId)) {
            return;
        }
        if (adType != this.adType) {
            return;
        }
        // A null or empty list clears loading but leaves the bean null, so a later VISIBLE calls
        // load again.
        this.loading = false;
        if (list != null && !list.isEmpty()) {
            this.generalizeBean = list.get(0);
            refreshContent();
        }
    }

    /**
     * 图片缓存通知回调
     *
     * @param url 图片地址
     */
    @Override
    public void onImageCached(String url) {
        // Ignores images for other beans, images that arrive while the listener reports the
        // slot disabled, and an image already shown from the cache (cached before the notice came).
        if (!TextUtils.isEmpty(url) && generalizeBean != null && url.equals(generalizeBean.getImageUrl()) && (listener == null || listener.isAdEnabled())
                && (cachedBitmap == null || cachedBitmap.isRecycled())) {
            // Fetches the bitmap from the cache at the slot's size and adds a view only when a
            // live bitmap comes back.
            Bitmap bitmap = ImageLoader2.getCacheBitmap(generalizeBean.getImageUrl(), imageWidth, imageHeight);
            if (bitmap != null && !bitmap.isRecycled()) {
                cachedBitmap = bitmap;
                addBitmapView(bitmap);
            }
        }
    }

    /**
     * Rank book lists play no part in this view.
     */
    @Override
    public void onRankBooksLoaded(List<RankBookInfo> list) {
    }

    /**
     * Handles MessageCenter messages on the main looper and holds the view only through a
     * SoftReference, so a queued message does not keep the view alive. Messages are ignored once
     * the view is gone or cleared, or has no bean. arg1 must equal the view's adType, and the
     * shown and failed codes also need arg2 to equal the bean's ad index.
     */
    static class ViewHandler extends Handler {
        private SoftReference<GeneralizeView> viewRef;

        public ViewHandler(GeneralizeView view) {
            super(Looper.getMainLooper());
            viewRef = new SoftReference<GeneralizeView>(view);
        }

        public void clearView() {
            viewRef = null;
        }

        @Override
        public void handleMessage(Message msg) {
            GeneralizeView view = viewRef == null ? null : viewRef.get();
            if (view == null || view.generalizeBean == null) {
                return;
            }
            // Each code maps to one listener callback: 4299 clicked (also reported to
            // GeneralizeManager), 4300 hidden, 4297 shown (with an exposure report), 4298 failed
            // and 4311 exposed.
            switch (msg.what) {
                case 4299:
                    if (msg.arg1 == view.adType) {
                        GeneralizeManager.getInstance().reportClick(view.adType, view.generalizeBean);
                        if (view.listener != null) {
                            view.listener.onAdClicked();
                        }
                    }
                    break;
                case 4300:
                    if (msg.arg1 == view.adType) {
                        if (view.listener != null) {
                            view.listener.onAdHidden();
                        }
                    }
                    break;
                case 4297:
                    if (msg.arg1 == view.adType && msg.arg2 == view.generalizeBean.getAdIndex()) {
                        // State 2 lets hideAd release an ad the SDK reports shown, and keeps
                        // showAd from starting another.
                        view.state = 2;
                        GeneralizeManager.getInstance().reportExposure(view.adType, view.generalizeBean);
                        if (view.listener != null) {
                            view.listener.onAdShown("SDK", true, msg.arg2);
                        }
                    }
                    break;
                case 4298:
                    if (msg.arg1 == view.adType && msg.arg2 == view.generalizeBean.getAdIndex()) {
                        // Back to 0, so a later showAd may try again.
                        view.state = 0;
                        if (view.listener != null) {
                            view.listener.onAdFailed(msg.arg2);
                        }
                    }
                    break;
                case 4311:
                    if (msg.arg1 == view.adType) {
                        if (view.listener != null) {
                            view.listener.onAdExposed();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Each call with true adds another close icon at the top right, 6dp from the top and right
     * edges; false only stores the flag and leaves any icon already added. Tapping the icon opens
     * the VIP index page and does not hide the ad.
     */
    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        if (this.showCloseButton) {
            ImageView closeIcon = new ImageView(context);
            closeIcon.setImageResource(R.drawable.icon_ad_close);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, Math.round(DensityUtil.dip2px(context, 6.0F)), Math.round(DensityUtil.dip2px(context, 6.0F)), 0);
            addView(closeIcon, layoutParams);
            closeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openUrl(context, UrlManager.getShortVipIndexUrl());
                }
            });
        }
    }
}
