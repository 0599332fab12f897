package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.activity.SlidingBackActivity;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.view.WebViewController;
import com.tortevio.txtmfdzs.R;

import java.util.List;

/**
 * A screen around one WebViewController: the start URL and title come in the intent, app-wide
 * messages arrive in processMessage, back goes back in the page first, and the page title is
 * shown unless the intent gave one. A page opened with a passive refresh tag tells its opener
 * (MessageCenter 4208 with the tag) when it closes.
 */
public class BaseWebActivity extends SlidingBackActivity {

    protected WebViewController webView;
    protected Handler handler;
    protected String startUrl;
    private String fixedTitle;

    public static Intent createIntent(Context context, Class<? extends BaseWebActivity> cls, String url, String title) {
        return new Intent(context, cls).putExtra("start_url", url).putExtra("title", title);
    }

    /** refreshTag: the passive refresh tag of the page that opens this one. */
    public static Intent createIntentWithArgs(Context context, Class<? extends BaseWebActivity> cls, String url,
                                              String title, String refreshTag) {
        // It is kept under "res_title"; onDestroy reads it back from there to tell the opener.
        return createIntent(context, cls, url, title).putExtra("res_title", refreshTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A main-looper handler, so MessageCenter messages reach processMessage on the UI thread.
        // It is registered here and unregistered in onDestroy.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
        MessageCenter.register(handler);
    }

    /** Sets up the title bar and the web view found by the subclass. */
    protected void initWebView() {
        // Call this only after the subclass has set webView; it is used here without a null check.
        initTitleLayout();
        webView.setDisablePullRefresh(!isRefreshEnabled());
        webView.setWebViewCallback(new WebViewController.WebViewCallback() {
            @Override
            public boolean shouldIntercept(boolean success, boolean redirect) {
                return handleLoadState(success, redirect);
            }

            @Override
            public void onLoadStateChanged(boolean isLoadComplete) {
                String title = webView.getPageTitle();
                // A title from the intent always wins. The page title is used only once the load
                // is complete and the title is non-empty.
                if (isLoadComplete && TextUtils.isEmpty(fixedTitle) && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }

            @Override
            public void onReady() {
                dismissLoading();
            }

            @Override
            public void onJump(WebViewController.JumpedName jumpedName) {
                onJumped(jumpedName);
            }

            @Override
            public void onUrl(String url) {
            }
        });
    }

    /** The title bar: home where isToolbarEnabled(); the second button once it gets an image. */
    protected void initTitleLayout() {
        // right1 is the home button (see setTitleRightBtn1Image). right2 stays hidden until
        // setTitleRightBtn2Image gives it an image.
        findViewById(R.id.common_sliding_right1).setVisibility(isToolbarEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.common_sliding_right2).setVisibility(View.GONE);
    }

    /** Loads the start URL of the intent, under its title (else the page's). */
    protected void loadIntent(Intent intent) {
        startUrl = intent.getStringExtra("start_url");
        fixedTitle = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(fixedTitle)) {
            setTitle(fixedTitle);
        }
        if (!TextUtils.isEmpty(startUrl)) {
            webView.loadUrl(startUrl, true);
        }
    }

    /** App-wide messages (MessageCenter); subclasses handle theirs and pass the rest on. */
    protected void processMessage(Message msg) {
    }

    /** A page load ended; true when handled here (the controller then shows no failure). */
    protected boolean handleLoadState(boolean success, boolean redirect) {
        return false;
    }

    /** The page handed a link to another app. */
    protected void onJumped(WebViewController.JumpedName name) {
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    public void setTitleVisible(boolean visible) {
        ((View) findViewById(R.id.common_sliding_title).getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRightBtn1Image(int resId) {
        setButtonImage((TextView) findViewById(R.id.common_sliding_right1), resId, R.string.common_home);
    }

    public void setTitleRightBtn2Image(int resId) {
        setButtonImage((TextView) findViewById(R.id.common_sliding_right2), resId,
                resId == R.drawable.icon_share ? R.string.b_share : R.string.common_search);
    }

    /** The button shows the image, small, before its word. */
    private void setButtonImage(TextView button, int resId, int word) {
        Drawable image = getResources().getDrawable(resId);
        // The icon side is 1.2 times the text size and the padding a quarter of that: 20px text
        // gives a 24px icon and 6px padding.
        int size = (int) (button.getTextSize() * 1.2f);
        image.setBounds(0, 0, size, size);
        button.setCompoundDrawables(image, null, null, null);
        button.setCompoundDrawablePadding(size / 4);
        button.setText(word);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onTitleRightBtn1Clicked() {
        goHome();
    }

    /** Back to the screen at the bottom of the stack (the home screen). */
    protected void goHome() {
        List<Activity> activities = CommonApp.getApp().getActivities();
        // Entry 0, the bottom of the stack, is kept and the rest are finished, this screen
        // included. With a single activity nothing happens.
        for (int i = 1; i < activities.size(); i++) {
            activities.get(i).finish();
        }
    }

    /** Goes back in the page; false when it has no history left. */
    protected boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Page history is used first; only a page with no history left closes the screen.
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Results of requests started by the page are passed to the controller.
            webView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing pending messages first keeps processMessage from running on a
        // screen being destroyed.
        MessageCenter.unregister(handler);
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        String tag = getIntent().getStringExtra("res_title");
        if (!TextUtils.isEmpty(tag)) {
            // This is sent only when a tag came in the intent, with what 4208 and the tag as obj,
            // so the opener can refresh.
            MessageCenter.sendMessage(Message.obtain(null, 4208, tag));
        }
        super.onDestroy();
    }
}
