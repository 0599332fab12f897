/*
 * Builds the home-page header: a sign-in strip, a switching notice line and a row of three cover
 * slots. The slots can show promoted books, rank books, ad views for "SDK"-provider beans,
 * placeholder views or a novice-pack countdown. initView registers the view with GeneralizeManager
 * and NovicePackManager. When rank books arrive in onRankBooksLoaded, a request for genTypes 6 and
 * 4 is issued, and its key gates onGeneralizeLoaded; cached cover images then arrive through
 * onImageCached. The callbacks share novicePackageActive, newImageLoaded and canRefresh to decide
 * what the second slot shows, and they report layout changes to the owner through
 * RefreshCallback.onRefresh.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.generalize.views.GeneralizeExposureListener;
import com.ixneren.generalize.views.IndexBookTypeGeneralizeBannerView;
import com.ixneren.generalize.views.IndexGeneralizeBannerView;
import com.ixneren.reader.ui.ChargeTextFormatter;
import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.NovicePackManager;
import com.ixneren.reader.ui.dialog.ReceiveSuccessDialog;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.manager.AwardManager;
import com.ixneren.readerapi.beans.AvatarInfo;
import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.report.StatReporter;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;
import com.ixneren.reader.ui.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class IndexHeaderView extends LinearLayout implements OnClickListener,
        GeneralizeManager.GeneralizeListener, NovicePackManager.ReaderEventListener, SignInManager.SignInDataListener, AwardManager.AwardListener {
    private static final String TAG = IndexHeaderView.class.getSimpleName();

    /**
     * Frame around hotBookImage in the first slot; it is hidden together with the image whenever
     * an ad view or the placeholder takes that slot.
     */
    private FrameLayout hotBookLayout;

    /**
     * Frame around newBookImage in the second slot; it is hidden with the image while the
     * countdown or an ad view holds the slot.
     */
    private FrameLayout newBookLayout;

    /**
     * Tappable sign-in strip. No tag is set on it, so onClick handles it by view id.
     */
    private RelativeLayout signInLayout;

    private ImageView hotBookImage;

    private ImageView newBookImage;
    //第三个广告位
    private ImageView thirdBannerImage;

    /**
     * Switching notice line fed with the "DM" beans of genType 4; setCanRefresh pauses and resumes
     * its switching.
     */
    private AutoTextView noticeView;

    /**
     * Implemented by the owner of this header. onRefresh is called after the header changes which
     * of its parts are visible or what they show.
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Notices kept from the latest genType 4 result, or null after an empty one. It is kept while
     * canRefresh is false so that setCanRefresh(true) can hand it to noticeView later.
     */
    private List<AdBean> noticeList;

    /**
     * Key returned by the latest requestGeneralize call. onGeneralizeLoaded compares incoming keys
     * with it, and onDetachedFromWindow cancels the request under it.
     */
    private String generalizeKey;

    /**
     * Placeholder views for the three slots, set up with setView(1), setView(2) and setView(3).
     * Each carries the same AdBean tag as its slot's image, so tapping it opens that bean.
     */
    private BookShelfDefaultView novicePackView1;
    private BookShelfDefaultView novicePackView2;
    private BookShelfDefaultView novicePackView3;

    /**
     * Set once the second slot has been bound from a "DM" bean in onGeneralizeLoaded.
     */
    private boolean newBookLoaded = false;

    /**
     * Set when onGeneralizeLoaded found a cached bitmap for the first slot.
     */
    private boolean hotImageLoaded = false;

    private boolean newImageLoaded = false;

    /**
     * Bitmap last taken from ImageLoader2's cache for the first slot; onDetachedFromWindow swaps
     * the image back to the default cover before recycling it.
     */
    private Bitmap hotBitmap;

    private Bitmap newBitmap;

    /**
     * Image URL chosen for the first slot: a rank book's image when the promoted book is already
     * on the shelf, otherwise the bean's own image.
     */
    private String hotImageUrl = null;

    private String newImageUrl = null;

    /**
     * Hint icon that pulses with an endlessly repeating animation while the novice pack is
     * claimable; its animation is cleared each time it is hidden.
     */
    private ImageView receiveTipsIcon;

    /**
     * Cover size in pixels. The width is 27% of the screen width and the height is 1.4 times that,
     * so a 1080px screen gives 291 by 407. The same size is passed to ImageLoader2 when reading
     * cached bitmaps.
     */
    private int coverWidth;

    private int coverHeight;

    /**
     * Countdown shown in the second slot while the novice pack is active; it is sized like a
     * cover.
     */
    private CountDownTimerView countDownView;

    /**
     * True while setReceiveNovicePackageView shows the countdown. While it is set,
     * onGeneralizeLoaded and the ad callbacks leave the second slot's image hidden.
     */
    private boolean novicePackageActive = false;

    /**
     * Bean behind the first slot. It starts as the bean built in initView and is replaced by a
     * loaded "DM" or "SDK" bean for position 0. onImageCached compares incoming URLs with its
     * image URL.
     */
    private AdBean hotGeneralize;

    /**
     * Bean behind the second slot, replaced by a loaded position 1 bean in the same way as
     * hotGeneralize.
     */
    private AdBean newGeneralize;
    //第三个广告位
    private AdBean welfareGeneralize;

    /**
     * Owner notified after layout changes; cleared in onDetachedFromWindow, and every call site
     * checks it for null first.
     */
    private RefreshCallback callback;

    /**
     * Button-like text of the sign-in strip. Its background switches between the sign-in drawable
     * and a transparent one, depending on the status.
     */
    private TextView signInStatusView;

    //签到文本
    private TextView rewardMsgView;

    //上方广告
    private IndexGeneralizeBannerView generalizeBannerView;

    //书籍分类广告位广告
    private IndexBookTypeGeneralizeBannerView bookTypeAdView1;
    private IndexBookTypeGeneralizeBannerView bookTypeAdView2;

    /**
     * Container for the top banner. closeBannerAd hides it again when the banner goes.
     */
    private LinearLayout groupView;

    /**
     * Row into which bookTypeListener.onAdShown inserts the slot ad views, at index 0 for slot 1
     * and index 1 for slot 2.
     */
    private LinearLayout bookTypeGroup;

    /**
     * Screen width read once in initView; all cover sizes and margins are fractions of it.
     */
    private int screenWidth;

    /**
     * Rank books from onRankBooksLoaded. takeRankBook consumes them one at a time to stand in for
     * promoted books that are already on the shelf.
     */
    private List<RankBookInfo> rankBooks;

    /**
     * Latest novice-pack info. onGiftAwarded updates its next gift time and redraws it.
     */
    private NovicePackInfo novicePackInfo;

    /**
     * While false, the notice and ad callbacks skip visibility changes and onRefresh calls;
     * setCanRefresh(true) reapplies the notice state. initView sets it to true.
     */
    private boolean canRefresh;

    /**
     * Listener for the top banner: a shown ad reveals groupView, and a hidden ad removes the
     * banner through closeBannerAd.
     */
    private GeneralizeExposureListener exposureListener = new GeneralizeExposureListener() {
        @Override
        public boolean isAdEnabled() {
            return true;
        }

        @Override
        public void onAdShown(String source, boolean isExposure, int adIndex) {
            // The banner container is revealed only while refreshing is allowed; otherwise its
            // visibility is left as it was.
            if (canRefresh) {
                groupView.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        }

        @Override
        public void onAdFailed(int adIndex) {
        }

        @Override
        public void onAdExposed() {
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdHidden() {
            closeBannerAd();
        }
    };

    /**
     * Shared by both slot ad views; the adIndex argument tells which slot a callback is about.
     */
    private GeneralizeExposureListener bookTypeListener = new GeneralizeExposureListener() {

        @Override
        public boolean isAdEnabled() {
            return true;
        }

        // adIndex 0 is the first SDK slot and 1 is the second, as in onAdShown.
        // On failure the ad view is dropped, and the image slot it had hidden comes back. This
        // only happens while refreshing is allowed and the image is currently gone.
        @Override
        public void onAdFailed(int adIndex) {
            if (adIndex == 0) {
                LogUtil.d(TAG, "load booktype ad1  onFail>>>>");
                if (canRefresh && hotBookImage != null && hotBookImage.getVisibility() == GONE) {
                    if (bookTypeAdView1 != null) {
                        bookTypeAdView1.setVisibility(View.GONE);
                        bookTypeGroup.removeView(bookTypeAdView1);
                        bookTypeAdView1 = null;
                    }
                    // The first slot's image and frame come back; its placeholder is not touched
                    // here.
                    hotBookImage.setVisibility(VISIBLE);
                    hotBookLayout.setVisibility(VISIBLE);
                    if (callback != null) {
                        callback.onRefresh();
                    }
                }
            } else if (adIndex == 1) {
                LogUtil.d(TAG, "load booktype ad2  onFail>>>>");
                if (canRefresh && newBookImage != null && newBookImage.getVisibility() == GONE) {
                    if (bookTypeAdView2 != null) {
                        bookTypeAdView2.setVisibility(View.GONE);
                        bookTypeGroup.removeView(bookTypeAdView2);
                        bookTypeAdView2 = null;
                    }

                    // While the novice pack is active, the second slot's image and frame are kept
                    // hidden for the countdown; otherwise their visibility is not changed here.
                    if (novicePackageActive) {
                        LogUtil.d("devtrace", "onFail: 111111111111111");
                        newBookImage.setVisibility(GONE);
                        newBookLayout.setVisibility(GONE);
                    }

                    if (callback != null) {
                        callback.onRefresh();
                    }
                }
            }
        }

        @Override
        public void onAdExposed() {

        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdHidden() {

        }

        // adIndex selects the slot: 0 is the first and 1 is the second. The ad view is moved
        // to fixed index 0 or 1 of bookTypeGroup. The margins are fractions of the screen width;
        // at 1080px, slot 1 gets 70/12/11px and slot 2 gets 54/12/54px.
        @Override
        public void onAdShown(String source, boolean isExposure, int adIndex) {
            if (adIndex == 0) {
                LogUtil.d(TAG, "booktype ad1 onExposure111>>>>>>>>" + isExposure);
                if (bookTypeAdView1 != null) {
                    // The ad content is first made visible by a callback with isExposure true. The
                    // image it replaces is hidden only by a later callback with isExposure false,
                    // once that content is visible, so a true-then-false pair swaps the slot from
                    // image to ad.
                    if (bookTypeAdView1.getChildCount() > 0 && isExposure) {
                        bookTypeAdView1.getChildAt(0).setVisibility(View.VISIBLE);
                        LogUtil.d(TAG, "show booktype1 ad");
                    }
                    // The existing params are cast to LinearLayout.LayoutParams; a fresh
                    // wrap-content set is used when the view has none yet.
                    LayoutParams layoutParams = (LayoutParams) bookTypeAdView1.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }
                    layoutParams.leftMargin = (int) (screenWidth * 0.065);
                    layoutParams.topMargin = (int) (screenWidth * 0.012);
                    layoutParams.rightMargin = (int) (screenWidth * 0.011);

                    // addView throws if the child still has a parent, so the view is detached
                    // first. This also lets repeated onAdShown calls re-add it at the same index.
                    ViewGroup parent = (ViewGroup) bookTypeAdView1.getParent();
                    if (parent != null) {
                        parent.removeViewInLayout(bookTypeAdView1);
                    }
                    bookTypeGroup.addView(bookTypeAdView1, 0, layoutParams);

                    if (hotBookImage != null && hotBookImage.getVisibility() == View.VISIBLE && !isExposure && bookTypeAdView1.getChildCount() > 0 && bookTypeAdView1.getChildAt(0).getVisibility() == View.VISIBLE) {
                        hotBookImage.setVisibility(GONE);
                        hotBookLayout.setVisibility(GONE);
                        LogUtil.d(TAG, "mIv1  GONE");
                        if (canRefresh && callback != null) {
                            callback.onRefresh();
                            LogUtil.d(TAG, "refresh>>>>>>>>>>>>>>>1111");
                        }
                    }

                }
            } else if (adIndex == 1) {
                LogUtil.d(TAG, "booktype ad2 onExposure222>>>>>>>>" + isExposure);
                if (bookTypeAdView2 != null) {
                    if (bookTypeAdView2.getChildCount() > 0 && isExposure) {
                        bookTypeAdView2.getChildAt(0).setVisibility(View.VISIBLE);
                        LogUtil.d(TAG, "show booktype2 ad");
                    }
                    LayoutParams layoutParams = (LayoutParams) bookTypeAdView2.getLayoutParams();

                    if (layoutParams == null) {
                        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }
                    layoutParams.leftMargin = (int) (screenWidth * 0.05);
                    layoutParams.rightMargin = (int) (screenWidth * 0.05);
                    layoutParams.topMargin = (int) (screenWidth * 0.012);

                    ViewGroup parent = (ViewGroup) bookTypeAdView2.getParent();
                    if (parent != null) {
                        parent.removeViewInLayout(bookTypeAdView2);
                    }
                    bookTypeGroup.addView(bookTypeAdView2, 1, layoutParams);

                    // As for slot 1, the second image and its frame are hidden so the ad takes
                    // their place.
                    if (newBookImage != null && newBookImage.getVisibility() == View.VISIBLE && !isExposure && bookTypeAdView2.getChildCount() > 0 && bookTypeAdView2.getChildAt(0).getVisibility() == View.VISIBLE) {
                        if (!novicePackageActive) {
                            newBookImage.setVisibility(GONE);
                            newBookLayout.setVisibility(GONE);
                        }

                        LogUtil.d(TAG, "mIv2  GONE");
                        if (canRefresh && callback != null) {
                            callback.onRefresh();
                            LogUtil.d(TAG, "refresh>>>>>>>>>>>>>>>22222");
                        }
                    }

                }
            }
        }
    };

    /**
     * Each constructor ends in the three-argument one, which builds and wires the header through
     * initView.
     */
    public IndexHeaderView(Context context) {
        this(context, null);
    }

    public IndexHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IndexHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout, finds the views, sizes the three slots from the screen width, registers
     * with two managers and binds the default beans. The callbacks use the views found here, so it
     * has to run first; the constructor does that.
     */
    private void initView() {
        canRefresh = true;
        setOrientation(LinearLayout.VERTICAL);
        // Passing this as the root attaches the inflated children directly to this vertical
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.wgt_index_header_layout, this);
        groupView = (LinearLayout) findViewById(R.id.index_group_view);
        bookTypeGroup = (LinearLayout) findViewById(R.id.index_booktype_group_layout);
        //签到文本控制
        rewardMsgView = (TextView) findViewById(R.id.index_tv_reward_msg);
        signInStatusView = (TextView) findViewById(R.id.index_tv_today_signin_status);
        signInLayout = (RelativeLayout) findViewById(R.id.index_sign_in_rlyt);
        signInStatusView.setBackgroundResource(R.drawable.bg_text_index_sign_in);
        receiveTipsIcon = (ImageView) findViewById(R.id.iv_receive_tips);

        hotBookLayout = (FrameLayout) findViewById(R.id.index_book_hot);
        newBookLayout = (FrameLayout) findViewById(R.id.index_book_new);

        // The sign-in strip gets a click listener but no tag, so onClick reaches its id switch.
        signInLayout.setOnClickListener(this);

        hotBookImage = (ImageView) findViewById(R.id.index_header_iv1);
        hotBookImage.setOnClickListener(this);
        newBookImage = (ImageView) findViewById(R.id.index_header_iv2);
        newBookImage.setOnClickListener(this);
        thirdBannerImage = (ImageView) findViewById(R.id.index_header_iv3);
        thirdBannerImage.setOnClickListener(this);

        novicePackView1 = (BookShelfDefaultView) findViewById(R.id.index_relyt_1);
        novicePackView1.setOnClickListener(this);

        novicePackView2 = (BookShelfDefaultView) findViewById(R.id.index_relyt_2);
        novicePackView2.setOnClickListener(this);

        novicePackView3 = (BookShelfDefaultView) findViewById(R.id.index_relyt_3);
        novicePackView3.setOnClickListener(this);

        countDownView = (CountDownTimerView) findViewById(R.id.index_header_count_down_time_view);

        screenWidth = GlobalApp.getInstance().getScreenWidth();
        coverWidth = (int) (screenWidth * 0.27);
        coverHeight = (int) (coverWidth * 1.4);

        // The first slot's image frame and its placeholder get a 6% left margin, which is 64px at
        // 1080px.
        LayoutParams hotBookParams = (LayoutParams) hotBookLayout.getLayoutParams();
        if (hotBookParams == null) {
            hotBookParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        hotBookParams.leftMargin = (int) (screenWidth * 0.06);
        hotBookParams.width = coverWidth;
        hotBookParams.height = coverHeight;
        hotBookLayout.setLayoutParams(hotBookParams);

        LayoutParams novicePack1Params = (LayoutParams) novicePackView1.getLayoutParams();
        if (novicePack1Params == null) {
            novicePack1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        novicePack1Params.leftMargin = (int) (screenWidth * 0.06);
        novicePack1Params.width = coverWidth;
        novicePack1Params.height = coverHeight;
        novicePackView1.setPadding(getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding));
        novicePackView1.setView(1);
        novicePackView1.setLayoutParams(novicePack1Params);

        LayoutParams novicePack2Params = (LayoutParams) novicePackView2.getLayoutParams();
        if (novicePack2Params == null) {
            novicePack2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        novicePack2Params.width = coverWidth;
        novicePack2Params.height = coverHeight;
        // Views in the middle slot get 4% on both sides, which is 43px at 1080px.
        novicePack2Params.leftMargin = novicePack2Params.rightMargin = (int) (screenWidth * 0.04);
        novicePackView2.setPadding(getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding));
        novicePackView2.setView(2);
        novicePackView2.setLayoutParams(novicePack2Params);

        LayoutParams newBookParams = (LayoutParams) newBookLayout.getLayoutParams();
        if (newBookParams == null) {
            newBookParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        newBookParams.width = coverWidth;
        newBookParams.height = coverHeight;
        newBookParams.leftMargin = newBookParams.rightMargin = (int) (screenWidth * 0.04);
        newBookLayout.setLayoutParams(newBookParams);

        LayoutParams countDownParams = (LayoutParams) countDownView.getLayoutParams();
        if (countDownParams == null) {
            countDownParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        countDownParams.width = coverWidth;
        countDownParams.height = coverHeight;
        countDownParams.leftMargin = countDownParams.rightMargin = (int) (screenWidth * 0.04);
        countDownView.setPadding(getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding));
        countDownView.setLayoutParams(countDownParams);

        LayoutParams thirdBannerParams = (LayoutParams) thirdBannerImage.getLayoutParams();
        if (thirdBannerParams == null) {
            thirdBannerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // The third slot gets a 6% right margin, matching the first slot's left margin.
        thirdBannerParams.rightMargin = (int) (screenWidth * 0.06);
        thirdBannerParams.width = coverWidth;
        thirdBannerParams.height = coverHeight;
        thirdBannerImage.setLayoutParams(thirdBannerParams);

        LayoutParams novicePack3Params = (LayoutParams) novicePackView3.getLayoutParams();
        if (novicePack3Params == null) {
            novicePack3Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        novicePack3Params.rightMargin = (int) (screenWidth * 0.06);
        novicePack3Params.width = coverWidth;
        novicePack3Params.height = coverHeight;
        novicePackView3.setPadding(getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding),
                getResources().getDimensionPixelOffset(R.dimen.index_novice_package_padding));
        novicePackView3.setView(3);
        novicePackView3.setLayoutParams(novicePack3Params);

        noticeView = (AutoTextView) findViewById(R.id.index_header_notice);

        // Both listeners are removed in onDetachedFromWindow. SignInManager is joined later, by
        // refreshSignInStatus or reloadSignInStatus.
        GeneralizeManager.getInstance().addListener(this);
        NovicePackManager.getInstance().addListener(this);

        // Position 0, 1 and 2 fallback beans use genType 6 and provider "DM". They are bound as
        // tags so that clicking a slot before any loaded ad arrives still goes through
        // GeneralizeManager.openGeneralize.
        hotGeneralize = new AdBean(true);
        hotGeneralize.setShowType(0);
        hotGeneralize.setGenType(6);
        hotGeneralize.setPosition(0);
        hotGeneralize.setProvider("DM");
        hotGeneralize.setLinkUrl(UrlManager.getShortRechargeUrl());

        newGeneralize = new AdBean(true);
        newGeneralize.setGenType(6);
        newGeneralize.setPosition(1);
        newGeneralize.setShowType(0);
        newGeneralize.setProvider("DM");
        newGeneralize.setLinkUrl(UrlManager.getShortVipIndexUrl());

        welfareGeneralize = new AdBean(true);
        welfareGeneralize.setGenType(6);
        welfareGeneralize.setPosition(2);
        welfareGeneralize.setShowType(0);
        welfareGeneralize.setProvider("DM");
        welfareGeneralize.setLinkUrl("taskWelf");

        // Type 0 binds all three slots and their placeholders to the beans just built.
        bindTags(0);
    }

    /**
     * Cancels the pending request and unregisters from the managers. Cover bitmaps are recycled
     * after their ImageViews are put back on the default cover, so a header attached again draws
     * no recycled bitmap. The exposure listener and callback are cleared last, after closeBannerAd
     * may already have called callback.onRefresh.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GeneralizeManager.getInstance().cancelRequest(generalizeKey);
        GeneralizeManager.getInstance().removeListener(this);
        SignInManager.getInstance().removeListener(this);
        NovicePackManager.getInstance().removeListener(this);
        if (hotBitmap != null && !hotBitmap.isRecycled()) {
            hotBookImage.setImageResource(R.drawable.rv3_default_cover_ixneren);
            hotBitmap.recycle();
        }
        if (newBitmap != null && !newBitmap.isRecycled()) {
            newBookImage.setImageResource(R.drawable.rv3_default_cover_ixneren);
            newBitmap.recycle();
        }
        removeBookTypeAds();
        closeBannerAd();
        exposureListener = null;
        callback = null;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks both managers to reload; the results come back later through this view's listener
     * methods, not from this call.
     */
    public void refreshAds() {
        NovicePackManager.getInstance().refresh();
        GeneralizeManager.getInstance().loadGeneralize("1");
    }

    /**
     * Makes this header the AwardManager callback, so a claimed gift is delivered to
     * onGiftAwarded.
     */
    public void registerAwardListener() {
        AwardManager.getInstance().setCallback(this);
    }

    /**
     * Null data is ignored here, although setSignInStatus could fall back to SignInManager's
     * stored data.
     */
    @Override
    public void onSignInData(SignInData data) {
        //初始化签到
        if (data != null) {
            setSignInStatus(data);
        }
    }

    /**
     * Fills the sign-in strip from today's and tomorrow's status and calendar in SignInManager.
     * The statuses are read only when both are non-empty, and the calendars only when both exist.
     * The data argument, or the manager's stored data when it is null, supplies only getUnSignDay
     * and getTotalSignDay.
     */
    public void setSignInStatus(SignInData signInData) {
        LogUtil.d("devtrace", "setSignInStatus: 设置签到状态>>>>>>>>>>>>>>>>>");
        SignInData data = signInData;
        String currentSignStatus = "";
        String nextSignStatus = "";
        CalendarInfo todaySignInCalendar = null;
        CalendarInfo nextSignInCalendar = null;
        if (data == null) {
            data = SignInManager.getInstance().getSignInData();
        }
        if (!TextUtils.isEmpty(SignInManager.getInstance().getTodayStatus()) && !TextUtils.isEmpty(SignInManager.getInstance().getTomorrowStatus())) {
            currentSignStatus = SignInManager.getInstance().getTodayStatus();
            nextSignStatus = SignInManager.getInstance().getTomorrowStatus();
        }
        if (SignInManager.getInstance().getTodayCalendar() != null && SignInManager.getInstance().getTomorrowCalendar() != null) {
            todaySignInCalendar = SignInManager.getInstance().getTodayCalendar();
            nextSignInCalendar = SignInManager.getInstance().getTomorrowCalendar();
        }
        // Any today status other than SING_NO and SING_RESERVATION_NO takes this branch;
        // tomorrow's status then chooses between the reward-and-count texts and the reservation
        // texts.
        if (!currentSignStatus.equals(SignInManager.EnumSignInStatus.SING_NO.getStatus())
                && !currentSignStatus.equals(SignInManager.EnumSignInStatus.SING_RESERVATION_NO.getStatus())) {
            signInLayout.setVisibility(VISIBLE);
            if (nextSignStatus.equals(SignInManager.EnumSignInStatus.SING_RESERVATION_NO.getStatus())) {
                // A generic text is set first and is replaced when tomorrow's calendar names a
                // gift bag.
                rewardMsgView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_yes_today));

                if (nextSignInCalendar != null && !TextUtils.isEmpty(nextSignInCalendar.getGitfbagName())) {
                    rewardMsgView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_tomorrow_reward, nextSignInCalendar.getGitfbagName()));
                }

                // getUnSignDay must parse as a decimal integer, because Integer.parseInt throws
                // otherwise. A positive count shows the leakage text on the sign-in background.
                // Zero or less falls through to the total-day text on a transparent background,
                // and with no total the previous text stays.
                if (Integer.parseInt(data.getUnSignDay()) > 0) {
                    signInStatusView.setBackgroundResource(R.drawable.bg_text_index_sign_in);
                    String leakString = getResources().getString(R.string.txt_sign_in_leakage_check, data.getUnSignDay());
                    signInStatusView.setText(leakString);
                } else if (!TextUtils.isEmpty(data.getTotalSignDay())) {
                    signInStatusView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_continuous_sign_in, data.getTotalSignDay()));
                    signInStatusView.setBackgroundResource(R.drawable.transparent_background);
                }
            } else {
                signInLayout.setVisibility(VISIBLE);
                rewardMsgView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_reservation));
                signInStatusView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_reservation_now));
            }
            if (callback != null) {
                callback.onRefresh();
            }
        } else {
            // Today's status is SING_NO or SING_RESERVATION_NO, so the strip offers signing in
            // with today's reward when the calendar names a gift bag.
            signInLayout.setVisibility(VISIBLE);

            if (todaySignInCalendar != null && !TextUtils.isEmpty(todaySignInCalendar.getGitfbagName())) {
                try {
                    String giftbagName = ChargeTextFormatter.format(todaySignInCalendar.getGitfbagName());
                    if (!TextUtils.isEmpty(giftbagName)) {
                        // The product of getGitfMultiple and getGitfbagMoney is placed in front of
                        // the formatted name; with integers 2 and 50 and the name "X", the text
                        // reads "100X". An exception is printed and the previous message kept.
                        String rewardText = todaySignInCalendar.getGitfMultiple() * (todaySignInCalendar.getGitfbagMoney()) + giftbagName;
                        rewardMsgView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_todays_reward, rewardText));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                signInStatusView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_now));
                signInStatusView.setBackgroundResource(R.drawable.bg_text_index_sign_in);
            }

            if (callback != null) {
                callback.onRefresh();
            }
        }
    }

    /**
     * Type 0 binds all three slots, 1 only the first slot and 2 only the second; each image is
     * bound together with its placeholder. The current hotGeneralize and newGeneralize are used,
     * so after a load these can be loaded beans rather than the ones built in initView.
     */
    private void bindTags(int type) {
        if (type == 0 || type == 1) {
            hotBookImage.setTag(hotGeneralize);
            novicePackView1.setTag(hotGeneralize);
        }

        if (type == 2 || type == 0) {
            newBookImage.setTag(newGeneralize);
            novicePackView2.setTag(newGeneralize);
        }

        if (type == 0) {
            thirdBannerImage.setTag(welfareGeneralize);
            novicePackView3.setTag(welfareGeneralize);
        }
    }

    /**
     * Handles genType 4 (notices) and genType 6 (slot beans); any other genType is ignored.
     */
    @Override
    public void onGeneralizeLoaded(String key, int genType, List<AdBean> adBeans) {
        LogUtil.d("devtrace", "loadedGeneralizes: 11111111111111111111");
        // Only results for the key from the latest requestGeneralize call are used. Results from
        // an older request, or after the key is cleared, are ignored.
        if (!TextUtils.isEmpty(key) && key.equals(generalizeKey)) {
            switch (genType) {
                case 4:
                    // An empty result clears the notices. The view is updated only while
                    // canRefresh is set; otherwise setCanRefresh shows the cleared state later.
                    if (adBeans == null || adBeans.isEmpty()) {
                        if (noticeList != null) {
                            noticeList.clear();
                            noticeList = null;
                        }
                        if (canRefresh) {
                            noticeView.setData(noticeList);
                            noticeView.setVisibility(GONE);
                            if (callback != null) {
                                callback.onRefresh();
                            }
                        }
                    } else {
                        if (noticeList == null) {
                            noticeList = new ArrayList<AdBean>();
                        } else {
                            noticeList.clear();
                        }

                        for (AdBean info : adBeans) {
                            if ("DM".equals(info.getProvider())) {
                                // 只显示 DM 类型的通知
                                noticeList.add(info);
                                // Each kept notice is reported as exposed right away, even when
                                // canRefresh holds the display back.
                                GeneralizeManager.getInstance().reportExposure(4, info);
                            }
                        }
                        if (canRefresh) {
                            noticeView.setData(noticeList);
                            noticeView.setVisibility(VISIBLE);
                            if (callback != null) {
                                callback.onRefresh();
                            }
                        }
                    }
                    break;
                case 6:
                    AdBean bookHotGeneralize = null;
                    AdBean bookNewGeneralize = null;

                    // Only the first bean at position 0 and the first at position 1 are used;
                    // later duplicates and other positions are skipped. For positions [1, 0, 0],
                    // the second bean fills slot 1 and the first fills slot 2.
                    if (adBeans != null && !adBeans.isEmpty()) {
                        for (AdBean info : adBeans) {
                            if (info.getPosition() == 0 && bookHotGeneralize == null) {
                                bookHotGeneralize = info;
                            } else if (info.getPosition() == 1 && bookNewGeneralize == null) {
                                bookNewGeneralize = info;
                            }
                        }
                    }

                    // With no position 0 bean, the slot shows its placeholder, tagged with
                    // whatever hotGeneralize holds at that point.
                    if (bookHotGeneralize == null ) {
                        bindTags(1);
                        hotBookImage.setVisibility(GONE);
                        hotBookLayout.setVisibility(GONE);
                        novicePackView1.setVisibility(VISIBLE);
                        StatReporter.getInstance(getContext()).report("7", "默认项");
                    } else if (bookHotGeneralize != null && "DM".equals(bookHotGeneralize.getProvider())) {
                        hotGeneralize = bookHotGeneralize;
                        boolean onShelf = false;
                        RankBookInfo rankBookInfo;
                        // When the bean's linked book is already on the shelf, the next unshelved
                        // rank book supplies both the cover and the click tag.
                        if (isBookOnShelf(hotGeneralize)) {
                            if ((rankBookInfo = takeRankBook()) != null && !TextUtils.isEmpty(rankBookInfo.getBookImg())) {
                                hotImageUrl = rankBookInfo.getBookImg();
                                onShelf = true;
                                hotBookImage.setTag(rankBookInfo);
                            }
                        }

                        // The ad's own image is shown unless a rank book took its place above.
                        if (!onShelf) {
                            hotImageUrl = bookHotGeneralize.getImageUrl();
                        }

                        // Only a cached bitmap is shown here. If the cache misses, the default
                        // cover stays until onImageCached delivers the image.
                        hotBitmap = ImageLoader2.getCacheBitmap(hotImageUrl, coverWidth, coverHeight);
                        if (hotBitmap != null && !hotBitmap.isRecycled()) {
                            hotBookImage.setImageBitmap(hotBitmap);
                            hotImageLoaded = true;
                            LogUtil.d("devtrace", "loadedGeneralizes: 33333333333333333");
                        } else {
                            hotBookImage.setImageResource(R.drawable.rv3_default_cover_ixneren);
                        }

                        // Exposure is reported for the bean even when a rank book's cover is shown
                        // in its place.
                        GeneralizeManager.getInstance().reportExposure(6, bookHotGeneralize);
                        if (!onShelf) hotBookImage.setTag(bookHotGeneralize);
                        hotBookImage.setVisibility(VISIBLE);
                        hotBookLayout.setVisibility(VISIBLE);
                        novicePackView1.setVisibility(GONE);

                        StatReporter.getInstance(getContext()).report("7", "新老用户显示书籍信息");
                    } else if (bookHotGeneralize != null && "SDK".equals(bookHotGeneralize.getProvider())) {
                        hotGeneralize = bookHotGeneralize;
                        bindAd(hotGeneralize, 1);
                    }

                    // With no position 1 bean, the second slot keeps its current view unless the
                    // novice pack is active, in which case the image and placeholder are hidden
                    // for the countdown.
                    if (bookNewGeneralize == null) {
                        bindTags(2);
                        if (novicePackageActive) {
                            newBookImage.setVisibility(GONE);
                            novicePackView2.setVisibility(GONE);
                        }
                    } else if (bookNewGeneralize != null && "DM".equals(bookNewGeneralize.getProvider())) {
                        newGeneralize = bookNewGeneralize;
                        boolean onShelf = false;
                        RankBookInfo rankBookInfo;
                        // The second slot's cover becomes a rank book when its own book is on
                        // the shelf.
                        if (isBookOnShelf(newGeneralize)) {
                            if ((rankBookInfo = takeRankBook()) != null && !TextUtils.isEmpty(rankBookInfo.getBookImg())) {
                                newImageUrl = rankBookInfo.getBookImg();
                                onShelf = true;
                                newBookImage.setTag(rankBookInfo);
                            }
                        }

                        if (!onShelf) {
                            newImageUrl = newGeneralize.getImageUrl();
                        }

                        newBitmap = ImageLoader2.getCacheBitmap(newImageUrl, coverWidth, coverHeight);
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            newBookImage.setImageBitmap(newBitmap);
                            newImageLoaded = true;
                        } else {
                            newBookImage.setImageResource(R.drawable.rv3_default_cover_ixneren);
                        }

                        GeneralizeManager.getInstance().reportExposure(6, bookNewGeneralize);
                        if (!onShelf) newBookImage.setTag(bookNewGeneralize);
                        newBookLoaded = true;
                        // While the novice pack is active, the countdown keeps the slot;
                        // setReceiveNovicePackageView shows the image later if newImageLoaded is
                        // set.
                        if (!novicePackageActive) {
                            LogUtil.d("devtrace", "loadedGeneralizes: 111111111111111111111");
                            newBookImage.setVisibility(VISIBLE);
                            newBookLayout.setVisibility(VISIBLE);
                            novicePackView2.setVisibility(GONE);
                        }
                    } else if (bookNewGeneralize != null && "SDK".equals(bookNewGeneralize.getProvider())) {
                        newGeneralize = bookNewGeneralize;
                        bindAd(newGeneralize, 2);
                    }
                    break;
            }
        }
    }

    /**
     * When refreshing is enabled again, the stored notices are handed to noticeView and its
     * visibility is corrected, with onRefresh called only if the visibility actually changed.
     * Disabling only pauses a visible notice line and leaves the layout alone.
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
        if (canRefresh) {
            noticeView.setData(noticeList);
            if (noticeView.hasData()) {
                if (noticeView.getVisibility() != VISIBLE) {
                    noticeView.setVisibility(VISIBLE);
                    if (callback != null) {
                        callback.onRefresh();
                    }
                }
                noticeView.resumeSwitching();
            } else {
                if (noticeView.getVisibility() != GONE) {
                    noticeView.setVisibility(GONE);
                    if (callback != null) {
                        callback.onRefresh();
                    }
                }
            }
        } else {
            if (noticeView.getVisibility() != GONE) {
                noticeView.pauseSwitching();
            }
        }
    }

    /**
     * Matches the cached URL against each slot bean's own image URL and redraws that slot from the
     * cache. When the bean's book is on the shelf, a rank book's image is used instead, which
     * takes another rank book from the list. If both beans share one URL, only the first slot is
     * redrawn, and an empty or unmatched URL is ignored.
     */
    @Override
    public void onImageCached(String imageUrl) {
        LogUtil.d("devtrace", "loadedGeneralizeImage: imageUrl>>>>>>>>>" + imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            if (hotGeneralize != null && imageUrl.equals(hotGeneralize.getImageUrl())) {
                String bookImage = null;
                if (isBookOnShelf(hotGeneralize)) {
                    RankBookInfo rankBookInfo;
                    if ((rankBookInfo = takeRankBook()) != null && !TextUtils.isEmpty(rankBookInfo.getBookImg())) {
                        bookImage = rankBookInfo.getBookImg();
                        LogUtil.d("devtrace", "loadedGeneralizeImage:111111===== " + bookImage);
                    }
                }
                hotBitmap = ImageLoader2.getCacheBitmap(!TextUtils.isEmpty(bookImage) ? bookImage : imageUrl, coverWidth, coverHeight);
                if (hotBitmap != null && !hotBitmap.isRecycled()) {
                    hotBookImage.setImageBitmap(hotBitmap);
                }
            } else if (newGeneralize != null && imageUrl.equals(newGeneralize.getImageUrl())) {

                String newImage = null;
                // The second slot swaps to a rank book when its linked book is already shelved.
                if (!TextUtils.isEmpty(extractBookId(newGeneralize.getLinkUrl())) && isBookOnShelf(newGeneralize)) {
                    RankBookInfo rankBookInfo;
                    if ((rankBookInfo = takeRankBook()) != null && !TextUtils.isEmpty(rankBookInfo.getBookImg())) {
                        newImage = rankBookInfo.getBookImg();
                        LogUtil.d("devtrace", "loadedGeneralizeImage:2222222===== " + null);
                    }
                }
                newBitmap = ImageLoader2.getCacheBitmap(!TextUtils.isEmpty(newImage) ? newImage : imageUrl, coverWidth, coverHeight);
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBookImage.setImageBitmap(newBitmap);
                }
            }
        }
    }

    /**
     * The new request's key replaces generalizeKey before the list is copied. A null or empty list
     * keeps the rank books held so far, and a non-empty one replaces them.
     */
    @Override
    public void onRankBooksLoaded(List<RankBookInfo> list) {
        int[] genTypeList = {6, 4};
        generalizeKey = GeneralizeManager.getInstance().requestGeneralize(genTypeList);
        if (list != null && !list.isEmpty()) {
            if (rankBooks == null) {
                rankBooks = new ArrayList<RankBookInfo>();
            }
            rankBooks.clear();
            rankBooks.addAll(list);
        }
    }

    /**
     * The tag decides the action first: an AdBean opens through GeneralizeManager, and a
     * RankBookInfo opens its book detail page. Only views with neither tag reach the id switch,
     * where the sign-in strip opens sign-in and reports event "2031".
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof AdBean) {
            GeneralizeManager.getInstance().openGeneralize(v.getContext(), (AdBean) v.getTag(), null);
        } else if (v.getTag() != null && v.getTag() instanceof RankBookInfo) {
            IntentNavigator.openUrl(v.getContext(), UrlManager
                    .getBookDetailUrl(((RankBookInfo) v.getTag())
                            .getBookId()));
        } else {
            switch (v.getId()) {

                case R.id.index_sign_in_rlyt:
                    //签到
                    IntentNavigator.openSignIn(v.getContext());
                    ReportManager.report("2031", "");
                    break;
            }
        }
    }

    /**
     * A reply with null data counts as failure and only shows a toast. Otherwise AwardManager is
     * reset and a success dialog is shown; getContext must be an Activity for the cast.
     */
    @Override
    public void onGiftAwarded(AwardRegistGiftData giftData) {
        if (giftData != null && giftData.getData() != null) {
            AwardManager.getInstance().reset();
            ReceiveSuccessDialog receiveSuccessDialog = ReceiveSuccessDialog.newInstance(giftData);
            receiveSuccessDialog.show((Activity) getContext());
            // Gift type "0" saves the avatar info with status 1 and sends message 4221 through
            // MessageCenter.
            if (!TextUtils.isEmpty(giftData.getData().getGiftType())
                    && giftData.getData().getGiftType().equals("0")) {
                AvatarInfo avatarInfo = AppSession.getInstance().getAvatarInfo();
                avatarInfo.setStatus(1);
                AppSession.getInstance().saveAvatarInfo(avatarInfo);
                Message msg = Message.obtain();
                msg.what = 4221;
                MessageCenter.sendMessage(msg);
            }
            ReportManager.report("2041", "");
            // With a new next-gift time and known pack info, the countdown is rebuilt from the new
            // time.
            if (giftData.getData().getNextGiftTime() != null && novicePackInfo != null) {
                LogUtil.d("devtrace", "getAwardSuccess: 领取成功重新计时>>>>>>>>>>>>" + novicePackInfo.toString());
                novicePackInfo.setNextGiftTime(giftData.getData().getNextGiftTime());
                setReceiveNovicePackageView(novicePackInfo);
            }
        } else {
            ToastUtil.show(getContext().getString(R.string.txt_reveive_novice_package_tip));
        }
    }

    public void getAwardFail() {

    }

    /**
     * Null info is ignored; otherwise the second slot is redrawn for the pack.
     */
    @Override
    public void onNovicePackInfo(NovicePackInfo info) {
        if (info != null) {
            setReceiveNovicePackageView(info);
        }
    }

    /**
     * Joins SignInManager before refreshing, so the result reaches onSignInData;
     * onDetachedFromWindow removes the listener again.
     */
    @Override
    public void refreshSignInStatus() {
        SignInManager.getInstance().addListener(this);
        SignInManager.getInstance().refresh(false);
    }

    /**
     * Same steps as refreshSignInStatus.
     */
    @Override
    public void reloadSignInStatus() {
        SignInManager.getInstance().addListener(this);
        SignInManager.getInstance().refresh(false);
    }

    /**
     * Creates an ad view for slot 1 or 2 only for "SDK"-provider beans, and only while that slot
     * has none. A second call before removeBookTypeAds keeps the first view and its bean. The view
     * is not added to the layout here; bookTypeListener.onAdShown inserts it.
     */
    private void bindAd(AdBean adBean, int type) {
        if (adBean == null) {
            return;
        }
        if (adBean.getProvider().equals("SDK")) {
            switch (type) {
                case 1:
                    if (bookTypeAdView1 == null) {
                        LogUtil.d(TAG, "start load ad11111111111111");
                        bookTypeAdView1 = new IndexBookTypeGeneralizeBannerView(getContext());
                        bookTypeAdView1.bindAd(adBean, bookTypeListener);
                    }
                    break;
                case 2:
                    if (bookTypeAdView2 == null) {
                        LogUtil.d(TAG, "start load ad22222222222222");
                        bookTypeAdView2 = new IndexBookTypeGeneralizeBannerView(getContext());
                        bookTypeAdView2.bindAd(adBean, bookTypeListener);
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when no banner exists. The container is hidden and onRefresh is sent only while
     * canRefresh is set.
     */
    private void closeBannerAd() {
        LogUtil.d(TAG, "closeBannerAdView: >>>>>>>>>>>>>");
        if (generalizeBannerView != null) {
            generalizeBannerView.setVisibility(GONE);
            groupView.removeView(generalizeBannerView);
            generalizeBannerView = null;
            if (canRefresh) {
                groupView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        }
    }

    /**
     * Drops both slot ad views so that bindAd can create new ones; any images they had hidden are
     * not restored here.
     */
    private void removeBookTypeAds() {
        LogUtil.d(TAG, "removeBookTypeAdView: >>>>>>>>>>>>>");
        if (bookTypeAdView1 != null) {
            bookTypeGroup.removeView(bookTypeAdView1);
            bookTypeAdView1 = null;
        }
        if (bookTypeAdView2 != null) {
            bookTypeGroup.removeView(bookTypeAdView2);
            bookTypeAdView2 = null;
        }
    }

    /**
     * Switches the second slot between the countdown and the cover. Because && binds tighter than
     * ||, the test reads as (giftid non-empty and equal to "-1") or nextGiftTime equal to -1, and
     * either case ends the countdown display. The info is stored so that onGiftAwarded can update
     * it.
     */
    public void setReceiveNovicePackageView(NovicePackInfo info) {
        novicePackInfo = info;
        if (!TextUtils.isEmpty(info.getGiftid()) && info.getGiftid().equals("-1") || info.getNextGiftTime() == -1L) {
            LogUtil.d("devtrace", "setReceiveNovicePackageView: 0000000000000000000");
            countDownView.setVisibility(GONE);
            receiveTipsIcon.clearAnimation();
            receiveTipsIcon.setVisibility(GONE);
            novicePackageActive = false;
            // newImageLoaded is set only when a cached bitmap was found in onGeneralizeLoaded.
            // Without it, the plain placeholder view is shown instead of an empty cover.
            if (newImageLoaded) {
                newBookImage.setVisibility(VISIBLE);
                newBookLayout.setVisibility(VISIBLE);
                novicePackView2.setVisibility(GONE);
            } else {
                novicePackView2.setVisibility(VISIBLE);
                newBookImage.setVisibility(GONE);
            }
        } else {
            newBookImage.setVisibility(GONE);
            newBookLayout.setVisibility(GONE);
            novicePackView2.setVisibility(GONE);
            countDownView.setVisibility(VISIBLE);

            novicePackageActive = true;
            countDownView.setNovicePackageInfo(novicePackInfo);
            Long nextTime = novicePackInfo.getNextGiftTime();
            //未到领取时间，隐藏领取提示
            if (nextTime != null && nextTime > 0) {
                receiveTipsIcon.clearAnimation();
                receiveTipsIcon.setVisibility(GONE);

            } else {
                LogUtil.d("devtrace", "setReceiveNovicePackageView: 22222222222222222222222");
                // Reached when the next time is null, zero or negative. RESTART with INFINITE
                // repeats the hint animation until one of the other paths calls clearAnimation.
                receiveTipsIcon.setVisibility(VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_novice_guidelines);
                animation.setRepeatMode(Animation.RESTART);
                animation.setRepeatCount(Animation.INFINITE);
                receiveTipsIcon.startAnimation(animation);
            }

        }
        // Called after either branch, so the owner hears about each switch of the second slot.
        if (callback != null) {
            callback.onRefresh();
        }
    }

    /**
     * Walks rankBooks in order, then removes and returns the first book whose id is not on the
     * shelf, so the next call moves on. It returns null when the list is null or empty. The list
     * object itself is the lock, and the emptiness check is repeated inside it.
     */
    private RankBookInfo takeRankBook() {
        RankBookInfo rankBookInfo = null;
        if (rankBooks != null && !rankBooks.isEmpty()) {
            synchronized (rankBooks) {
                ShelfItemBook shelfItemBook = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
                if (rankBooks != null && !rankBooks.isEmpty()) {
                    for (int i = 0; i < rankBooks.size(); i++) {
                        rankBookInfo = rankBooks.get(i);
                        shelfItemBook.setBookId(rankBookInfo.getBookId());
                        if (!BookShelfManager.getInstance().isOnShelf(shelfItemBook)) {
                            rankBookInfo = rankBooks.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        return rankBookInfo;
    }

    /**
     * Returns everything after "bookid" plus one more character, up to the end of the URL: for
     * "x?bookid=123" the "=" is skipped and "123" is returned. Anything after the id stays in the
     * result, so "bookid=12&a=b" yields "12&a=b". A null, empty or bookid-free URL gives null.
     */
    public String extractBookId(String bookUrl) {
        if (!TextUtils.isEmpty(bookUrl) && bookUrl.contains("bookid")) {
            return bookUrl.substring(bookUrl.indexOf("bookid") + "bookid".length() + 1, bookUrl.length());
        }
        return null;
    }

    /**
     * Builds a shelf lookup key from an AdBean's linked book id or a RankBookInfo's id. Any other
     * object, null, or a bean or book with no id counts as not on the shelf.
     */
    public boolean isBookOnShelf(Object object) {
        ShelfItemBook shelfItemBook = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        if (object instanceof AdBean) {
            AdBean adBean = (AdBean) object;
            if (adBean != null && !TextUtils.isEmpty(extractBookId(adBean.getLinkUrl()))) {
                shelfItemBook.setBookId(extractBookId(adBean.getLinkUrl()));
                return BookShelfManager.getInstance().isOnShelf(shelfItemBook);
            }
        } else if (object instanceof RankBookInfo) {
            RankBookInfo rankBook = (RankBookInfo) object;
            if (rankBook != null && !TextUtils.isEmpty(rankBook.getBookId())) {
                shelfItemBook.setBookId(rankBook.getBookId());
                return BookShelfManager.getInstance().isOnShelf(shelfItemBook);
            }
        }

        return false;
    }

    /**
     * Rechecks the two cover images that are visible and tagged, and swaps any whose book is now
     * on the shelf for the next unshelved rank book. Only cached bitmaps are used, so on a cache
     * miss the tag changes but the old picture stays.
     */
    public void refreshCoverImages() {
        if (hotBookImage != null && hotBookImage.getVisibility() == VISIBLE && hotBookImage.getTag() != null) {
            if (isBookOnShelf(hotBookImage.getTag())) {
                RankBookInfo rankBookInfo;
                if ((rankBookInfo = takeRankBook()) != null && !TextUtils.isEmpty(rankBookInfo.getBookImg())) {
                    hotBookImage.setTag(rankBookInfo);
                    hotBitmap = ImageLoader2.getCacheBitmap(rankBookInfo.getBookImg(), coverWidth, coverHeight);
                    if (hotBitmap != null && !hotBitmap.isRecycled()) {
                        hotBookImage.setImageBitmap(hotBitmap);
                    }
                }
            }

        }

        if (newBookImage != null && newBookImage.getVisibility() == VISIBLE && newBookImage.getTag() != null) {
            if (isBookOnShelf(newBookImage.getTag())) {
                RankBookInfo rankBookInfo;
                if ((rankBookInfo = takeRankBook()) != null && !TextUtils.isEmpty(rankBookInfo.getBookImg())) {
                    newBookImage.setTag(rankBookInfo);
                    newBitmap = ImageLoader2.getCacheBitmap(rankBookInfo.getBookImg(), coverWidth, coverHeight);
                    if (newBitmap != null && !newBitmap.isRecycled()) {
                        newBookImage.setImageBitmap(newBitmap);
                    }
                }
            }

        }
    }
}
