/*
 * Runs a full-screen reading menu overlay. A top bar holds the title, back and share buttons. A
 * bottom bar holds a progress widget, a TTS float widget and a row of four item buttons, plus
 * night-mode masks and an optional ad view. init inflates and measures both bars, then moves them
 * off-screen with zero-length translations. showMenu binds the book, makes the widget visible and
 * slides the bars in over 200 ms. hideMenu slides them out, then, on a main-thread handler 200 ms
 * later, sets the widget GONE and runs an optional follow-up Runnable. Item taps go through
 * hideMenu with tasks that either call the ReadMenuListener or open the style, font or settings
 * popup, and at most one popup at a time is tracked in popupWindow.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ReadStateUtil;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.tts.jar.TTSListener;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ReadMenuWidget extends RelativeLayout implements View.OnClickListener {

    /**
     * A bottom-row entry whose id is the key switched on by ItemClickListener and showPopup; the
     * three view fields are filled in by initMenuItems when the row is built.
     */
    public static class MenuItem {

        public MenuItem(int id, String text, int iconRes) {
            this.id = id;
            this.text = text;
            this.iconRes = iconRes;
        }

        public int id;
        public String text;
        public int iconRes;
        public TextView titleView;
        public ImageView iconView;
        public ImageView pointView;

        public boolean selected;
    }

    /**
     * Chapter jumps and finished progress changes reset the read state; onProgressChanging does
     * nothing, so dragging alone leaves the state untouched.
     */
    private ReadProgressWidget.OnReadProgressListener progressListener = new ReadProgressWidget.OnReadProgressListener() {
        @Override
        public void onNextChapter() {
            resetReadState();
            Log.i("ReadMenuWidget", "nextChapter");
        }

        @Override
        public void onPreviousChapter() {
            resetReadState();
        }

        @Override
        public void onProgressChanging() {

        }

        @Override
        public void onProgressChanged() {
            resetReadState();
        }
    };
    
    /**
     * Measured height of the top bar, used as the distance it slides up to hide; it includes the
     * status-bar padding added in init on KITKAT and later.
     */
    private int topHeight;
    private ReadMenuListener menuListener;
    private LayoutInflater inflater;
    private View bottomLayout;
    /**
     * Measured height of the whole bottom container after the item row is added, used as the
     * distance it slides down to hide.
     */
    private int bottomHeight;
    private View topLayout;
    private TextView titleView;
    private ImageView shareButton;
    private LinearLayout itemLayout;
    private ReadProgressWidget progressWidget;
    private ReadTTSFloatWidget ttsWidget;
    private ReadMoreWidget moreWidget;
    private View bottomMask;
    private View topMask;

    /**
     * Kept in the same order as the children added to itemLayout.
     */
    private List<MenuItem> menuItems;

    private ShelfItemBook book;
    private ReaderSettingPopupWindow settingsPopup;
    /**
     * The popup most recently opened through showPopup, or null; dismissPopup only looks at this
     * one.
     */
    private PopupWindow popupWindow;
    private ReadStylePopupWindow styleWidget;
    private ReadFontWidget fontWidget;
    private Animation moreCloseAnimation;
    /**
     * Main-looper handler holding the delayed HideMenuRunnable; showMenu, hideMenu and release
     * clear it, so a late hide cannot close a menu that was just reopened.
     */
    private Handler handler;

    public ReadMenuWidget(Context context) {
        super(context);
        init();
    }

    public ReadMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadMenuWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Order matters: the top bar's params are adjusted before it is measured, so topHeight covers
     * the extra status-bar room, and initMenuItems runs before the bottom bar is measured, so
     * bottomHeight includes the item row.
     */
    private void init() {
        handler = new Handler(Looper.getMainLooper());
        this.setOnClickListener(this);
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.read_menu_gridview, this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.dissmiss_view).setOnClickListener(this);

        this.titleView = (TextView) findViewById(R.id.txt_title);
        this.shareButton = (ImageView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        bottomLayout = findViewById(R.id.menu_main_bottom_layout); // container
        itemLayout = (LinearLayout) findViewById(R.id.menu_main_item_layout);
        bottomMask = findViewById(R.id.menu_main_bottom_mask);
        
        topLayout = findViewById(R.id.rv3_read_top_main);
        RelativeLayout.LayoutParams params = (LayoutParams) topLayout.getLayoutParams();
        int statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
        // Make room for the status bar above the top bar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KITKAT and later the bar grows by the status-bar height and pushes its content
            // down by the same amount of padding, so the content sits below the status bar; on
            // older versions the whole bar is moved down by a top margin instead.
            params.height += statusBarHeight;
            topLayout.setPadding(topLayout.getPaddingLeft(), statusBarHeight
                    + topLayout.getPaddingTop(), topLayout.getPaddingRight(),
                    topLayout.getPaddingBottom());
        } else {
            params.topMargin = statusBarHeight;
        }
        topLayout.setLayoutParams(params);
        
        this.topLayout.setOnClickListener(this);

        // Measuring with UNSPECIFIED gives the wrap-content size before any layout pass. That size
        // includes the padding added above but not a top margin, so on older versions the bar
        // slides up by its own height only.
        this.topLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        topHeight = topLayout.getMeasuredHeight();
        LogUtil.d("ReadMenuWidget", "top height:" + topHeight);
        // A zero duration places the bar at -topHeight at once, so it starts hidden above the
        // screen.
        hideTopBar(0);

        this.topMask = findViewById(R.id.menu_main_top_mask);

        progressWidget = (ReadProgressWidget) findViewById(R.id.menu_main_jump_layout);
        progressWidget.setOnReadProgressListener(progressListener);

        ttsWidget = (ReadTTSFloatWidget) findViewById(R.id.menu_main_tts_float_layout);

        initMenuItems();

        this.bottomLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        bottomHeight = bottomLayout.getMeasuredHeight();
        LogUtil.d("ReadMenuWidget", "bottom height:" + bottomHeight);
        // Likewise places the bottom bar at +bottomHeight, hidden below the screen, before the
        // first showMenu.
        hideBottomBar(0);

        inflateAdView();
    }

    /**
     * The ad stub is inflated only when the ad helper reports ads as enabled, and the ad view's
     * height is then taken from the helper. The cast assumes the ad view sits in a LinearLayout.
     */
    private void inflateAdView() {
        if (com.ixneren.reader.ui.widget.ad.ReadMenuAdHelper.isAdEnabled(getContext())) {
            ((ViewStub) findViewById(R.id.view_stub)).inflate();
            View adView = findViewById(R.id.enuiNatView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adView.getLayoutParams();
            params.height = com.ixneren.reader.ui.widget.ad.ReadMenuAdHelper.getAdHeight(getContext());
            adView.setLayoutParams(params);
        }
    }

    private void updateTtsVisibility() {
        // The TTS float widget is shown only while the global TTS flag is set; showProgressBar
        // calls this each time the menu opens.
        ttsWidget.setVisibility(CommonParams.ttsEnabled ? VISIBLE : GONE);
    }

    private void showTopBar(long duration) {
        // Always animates from fully hidden (-topHeight) to 0, whatever the bar's current offset;
        // for example, with topHeight 120 it slides from -120 to 0.
        ObjectAnimator oa = ObjectAnimator.ofFloat(topLayout, "translationY", -topHeight, 0);
        oa.setDuration(duration);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());
        oa.start();
    }

    private void hideTopBar(long duration) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -topHeight);
        oa.setDuration(duration);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());
        oa.start();
    }

    private void showBottomBar(long duration) {
        // The mirror of showTopBar for the bottom bar: it starts bottomHeight below its resting
        // place and slides up to 0.
        ObjectAnimator oa = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomHeight, 0);
        oa.setDuration(duration);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());
        oa.start();
    }

    private void hideBottomBar(long duration) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, bottomHeight);
        oa.setDuration(duration);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());
        oa.start();
    }

    /**
     * Builds four items with ids 0, 2, 3 and 4; no item has id 1. Each view is inflated, its red
     * point is hidden, and it is added with width 0 and weight 1, so the four items share the row
     * width equally.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(0,
                getResources().getString(R.string.txt_directory),
                R.drawable.rv3_read_menu_item_dir_selector));
        menuItems.add(new MenuItem(2,
                getResources().getString(R.string.txt_style),
                R.drawable.rv3_read_menu_item_style_selector));
        menuItems.add(new MenuItem(3,
                getResources().getString(R.string.txt_font),
                R.drawable.rv3_read_menu_item_font_selector));
        menuItems.add(new MenuItem(4,
                getResources().getString(R.string.setting),
                R.drawable.rv3_read_menu_item_settings_selector));

        RelativeLayout itemView = null;
        ImageView img = null;
        TextView text = null;
        for (Iterator<MenuItem> iterator = menuItems.iterator(); iterator.hasNext(); ) {
            final MenuItem item = iterator.next();
            itemView = (RelativeLayout) inflater.inflate(R.layout.read_menu_gridview_item, null);
            img = (ImageView) itemView.findViewById(R.id.item_image);
            img.setImageResource(item.iconRes);
            item.iconView = img;
            
            ImageView point = (ImageView) itemView.findViewById(R.id.iv_point);
            point.setVisibility(GONE);
            item.pointView = point;
            
            text = (TextView) itemView.findViewById(R.id.item_text);
            text.setText(item.text);
            item.titleView = text;

            itemLayout.addView(itemView, itemLayout.getChildCount(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            itemView.setOnClickListener(new ItemClickListener(item));
        }

        // The night mask is sized to the measured height of the item row alone. If the mask has no
        // params, new ones are created, and the cast assumes the mask's parent is a FrameLayout.
        this.itemLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomMask.getLayoutParams();
        if (params == null) params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        params.height = itemLayout.getMeasuredHeight();
        bottomMask.setLayoutParams(params);
    }

    /**
     * The TTS widget is initialised only when TTS is enabled, and its hide-menu callback goes
     * through hideMenu(null) like any other close.
     */
    public void setMenuListener(ReadMenuListener menuListener, TTSListener ttsCallback) {
        this.menuListener = menuListener;
        if (CommonParams.ttsEnabled) {
            ttsWidget.init(menuListener, new ReadTTSFloatWidget.OnTtsMenuListener() {
                @Override
                public void onHideMenu() {
                    hideMenu(null);
                }
            }, ttsCallback);
        }
    }

    public void stopTts() {
        ttsWidget.stop();
    }

    public void updateTtsState(boolean showPlay, String playText) {
        ttsWidget.updateState(showPlay, playText);
    }

    private void reportEvent(String eventId, String order, String bookId) {
        ReportManager.report(eventId, order, bookId);
    }

    /**
     * Clears any pending hide first, so a reopen during the 200 ms hide delay is not undone when
     * that hide fires. With a null book the title is left as it was, share is hidden and null is
     * passed to bindBook.
     */
    public void showMenu(ShelfItemBook book, boolean hasDirectoryReward) {
        handler.removeCallbacksAndMessages(null);
        this.book = book;

        reportEvent("2004", "4-1", "");

        if (this.book != null) {
            for (Iterator<MenuItem> iterator = menuItems.iterator(); iterator.hasNext(); ) {
                MenuItem item = iterator.next();
                // Only the directory item (id 0) shows the reward point; the loop stops at the
                // first match.
                if (item.id == 0) {
                    item.pointView.setVisibility(hasDirectoryReward ? VISIBLE : GONE);
                    break;
                }
            }
            titleView.setText(book.getName());

            // Share is shown only for books of Type_IxneRen and only while sharing is enabled
            // globally; for every other case it is hidden.
            if (this.book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                if (!CommonParams.shareEnabled) {
                    shareButton.setVisibility(GONE);
                } else {
                    shareButton.setVisibility(VISIBLE);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                // The title is capped at half the screen width, for example 540 px on a 1080 px
                // screen.
                params.width = (GlobalApp.getInstance().getScreenWidth()) / 2;
                titleView.setLayoutParams(params);

            } else {
                shareButton.setVisibility(GONE);
            }
        } else {
            shareButton.setVisibility(GONE);
        }

        // The widget is made visible and its masks and progress are refreshed before the 200 ms
        // slide-in starts, so the bars are already in place when they appear.
        setVisibility(VISIBLE);
        updateNightMode();

        progressWidget.setMenuShowing(true);
        progressWidget.bindBook((FBReaderApp) FBReaderApp.Instance(), this.book);
        showProgressBar();

        showBottomBar(200);
        showTopBar(200);
    }

    public void updateNightMode() {
        // Both masks follow the stored read style: they are visible only when that style counts as
        // night.
        if (ReadStyle.isNight(ReadSettings.getReadStyle())) {
            topMask.setVisibility(VISIBLE);
            bottomMask.setVisibility(VISIBLE);
        } else {
            bottomMask.setVisibility(GONE);
            topMask.setVisibility(GONE);
        }
    }

    public PluginInfo getTtsPlugin() {
        return ttsWidget.getPlugin();
    }

    private void showProgressBar() {
        progressWidget.setVisibility(VISIBLE);
        updateTtsVisibility();
    }

    public boolean isMenuShowing() {
        // Counts a style, font or settings popup that is still open as the menu showing, even
        // after the widget itself has gone GONE.
        return getVisibility() == VISIBLE
                || (styleWidget != null && styleWidget.isShowing())
                || (fontWidget != null && fontWidget.isShowing())
                || (settingsPopup != null && settingsPopup.isShowing());
    }

    /**
     * All references are dropped so the widget no longer holds the listener and its child widgets;
     * hideMenu and showMenu use progressWidget and ttsWidget without checks, so the widget cannot
     * be used after this. A hide still pending on the handler is dropped for the same reason.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        menuListener = null;
        if (ttsWidget != null) {
            ttsWidget.release();
        }
        ttsWidget = null;
        if (progressWidget != null) {
            progressWidget.release();
        }
        progressWidget = null;
        if (moreWidget != null) {
            moreWidget.release();
        }
        moreWidget = null;

        if (settingsPopup != null) {
            settingsPopup.release();
        }
        settingsPopup = null;

        fontWidget = null;
        styleWidget = null;
        popupWindow = null;

        inflater = null;
    }

    /**
     * If a tracked popup is open, closing it is the whole effect: the bars stay put and runnable
     * is never run. Otherwise the bars slide out over 200 ms, and the hide posted for the same 200
     * ms replaces any earlier pending hide, whose callback is then dropped.
     */
    public void hideMenu(final Runnable runnable) {
        if (dismissPopup()) {
            return;
        }
        progressWidget.onMenuHide();
        hideBottomBar(200);
        hideTopBar(200);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new HideMenuRunnable(runnable), 200);
    }

    /**
     * Finishes a hide on the main thread: progress is told the menu is gone, the widget becomes
     * GONE, the status bar is hidden through the listener and then the follow-up runs. callback is
     * cleared after running so it runs at most once.
     */
    class HideMenuRunnable implements Runnable {

        private Runnable callback;

        public HideMenuRunnable(Runnable runnable) {
            callback = runnable;
        }

        @Override
        public void run() {
            progressWidget.setMenuShowing(false);
            setVisibility(GONE);
            if (menuListener != null) {
                menuListener.onHideStatusBar();
            }
            if (callback != null) {
                callback.run();
                callback = null;
            }
        }
    }

    /**
     * Returns true only when the tracked popup was actually showing; the reference is cleared so
     * the next check sees no popup.
     */
    private boolean dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    /**
     * Toggles: if this popup is already showing it is closed; otherwise any other tracked popup is
     * closed first and this one is shown at the bottom of the activity's decor view. The context
     * must be an Activity. A report is sent only for ids 2, 3 and 4.
     */
    private void showPopup(PopupWindow popup, int id) {
        if (popup.isShowing()) {
            dismissPopup();
        } else {
            dismissPopup();
            popup.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            popupWindow = popup;

            switch (id) {
                case 3:
                    reportEvent("2004", "4-19", "");
                    break;
                case 2:
                    reportEvent("2004", "4-12", "");
                    break;
                case 4:
                    reportEvent("2004", "4-21", "");
                    break;
            }
        }
    }

    /**
     * Builds the settings popup once and reuses it, passing the current book on every open. When
     * it closes after settings changed, the menu is hidden and onReadStyleChanged is called only
     * once that hide finishes.
     */
    private final Runnable openSettingsTask = new Runnable() {

        @Override
        public void run() {
            if (settingsPopup == null) {
                settingsPopup = new ReaderSettingPopupWindow(
                        getContext(), menuListener);
                settingsPopup
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                if (ReadSettings.isSettingsChanged()) {
                                    hideMenu(new Runnable() {
                                        @Override
                                        public void run() {
                                            menuListener.onReadStyleChanged();
                                        }
                                    });
                                }
                            }
                        });
            }
            settingsPopup.setBook(book);
            showPopup(settingsPopup, 4);
        }
    };

    /**
     * The style popup is created once and keeps the listener set at that time. Because this task
     * runs as a hide's follow-up, it queues a further hide before the popup is shown.
     */
    private Runnable openStyleTask = new Runnable() {
        @Override
        public void run() {
            if (styleWidget == null) {
                styleWidget = new ReadStylePopupWindow(getContext(), ReadMenuWidget.this.menuListener);
            }

            hideMenu(null);
            showPopup(styleWidget, 2);
        }
    };

    /**
     * The font popup is built once and then toggled through showPopup with id 3.
     */
    private Runnable openFontTask = new Runnable() {
        @Override
        public void run() {
            if (fontWidget == null) {
                fontWidget = new ReadFontWidget(getContext());
            }
            showPopup(fontWidget, 3);
        }
    };

    @Override
    public void onClick(View v) {
        // Every branch closes the menu first; back and share do their work only in the follow-up
        // after the 200 ms hide. The share button is visible only when a book is set, so book is
        // non-null on that path.
        switch (v.getId()) {
        case R.id.dissmiss_view:
            hideMenu(null);
            break;
        case R.id.btn_back:
            hideMenu(backTask);
            break;
        case R.id.btn_share:
            ReportManager.report("2004", "4-7", book.getBookId());
            hideMenu(new Runnable() {
                
                @Override
                public void run() {
                    menuListener.onShareClick();
                }
            });
            break;
        }

    }

    /**
     * Runs after the hide finishes; like backTask it needs menuListener to have been set and not
     * cleared by release.
     */
    private Runnable openDirectoryTask = new Runnable() {
        @Override
        public void run() {
            menuListener.onCatalogClick();
        }
    };

    private Runnable backTask = new Runnable() {
        @Override
        public void run() {
            menuListener.onBackClick();
        }
    };

    /**
     * Resets the read state on every item tap, then hands the item's action to hideMenu. If a
     * popup is open, that tap only closes the popup and the action does not run.
     */
    class ItemClickListener implements OnClickListener {

        private MenuItem item;

        public ItemClickListener(MenuItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            resetReadState();
            switch (item.id) {
                case 0: // directory
                    reportEvent("2004", "4-9", "");
                    hideMenu(openDirectoryTask);
                    break;
                case 2: // style
                    hideMenu(openStyleTask);
                    break;
                case 3: // font
                    hideMenu(openFontTask);
                    break;
                case 4: // settings
                    hideMenu(openSettingsTask);
                    break;
            }
        }
    }

    private void resetReadState() {
        ReadStateUtil.reset();
    }

    private DismissListener moreDismissListener = new DismissListener();

    class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            startMoreCloseAnimation();
        }
    }

    /**
     * The close animation is loaded once and reused on the share button; its listener swaps in the
     * open-state icon when the animation ends.
     */
    private void startMoreCloseAnimation() {
        if (moreCloseAnimation == null) {
            moreCloseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_read_setting_more_close);
            moreCloseAnimation.setAnimationListener(new MoreIconAnimationListener(
                    R.drawable.selector_btn_read_setting_more_open));
        }
        shareButton.startAnimation(moreCloseAnimation);
    }

    class MoreIconAnimationListener implements Animation.AnimationListener {

        private int iconRes;

        public MoreIconAnimationListener(int iconRes) {
            this.iconRes = iconRes;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * The icon changes only at the end of the animation, so the old drawable stays visible
         * while it plays.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            shareButton.setImageResource(iconRes);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }
}
