package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanor.common.CommonApp;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.tortevio.txtmfdzs.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;

/**
 * A WebView under pull-to-refresh, with the app's JS bridge (JsAndJava, as "JsAndJava") added.
 * It hands external schemes (weixin:, sms:, tel: …) to other apps, reports page loads to its
 * WebViewCallback and refreshes itself when the page it opened with a passive refresh tag reports
 * back (MessageCenter 4208 with that tag). Its methods may be called from the JS bridge thread.
 */
public class WebViewController extends SwipeRefreshLayout {

    /**
     * The kind of link handed to another app: WEIXIN for weixin:, SMS for sms: and smsto:, OTHER
     * for every other scheme.
     */
    public enum JumpedName {WEIXIN, SMS, OTHER}

    public interface WebViewCallback {
        /**
         * A page finished loading; redirect: it was opened by loadUrl, not by the page itself.
         * Returns true when the host has handled the result.
         */
        boolean shouldIntercept(boolean success, boolean redirect);

        /**
         * Called with false when a page starts loading and with true when it finishes, whether it
         * failed or not.
         */
        void onLoadStateChanged(boolean isLoadComplete);

        /** The first page has finished. */
        void onReady();

        /** A link was handed to another app. */
        void onJump(JumpedName jumpedName);

        /** A page has started loading. */
        void onUrl(String url);
    }

    /** Name of the JS bridge, and the class made for it (by name: it needs the whole app). */
    private static final String BRIDGE_NAME = "JsAndJava";
    /**
     * The class needs a public constructor (Context, WebViewController) and a no-argument method
     * "destory", which destroy calls. If the class cannot be loaded or built, the view works
     * without the bridge.
     */
    private static final String BRIDGE_CLASS = "com.ixneren.reader.ui.util.JsAndJava";
    /**
     * The request code the host's onActivityResult must pass on to handleActivityResult.
     */
    public static final int REQUEST_AVATAR = 0x7a01;

    private final WebView webView;
    /**
     * Runs on the main looper. It gets MessageCenter messages while attached, and the runnables
     * onUi posts from other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A null tag ignores every message; otherwise only a 4208 whose obj equals the tag
            // triggers a reload.
            if (msg.what == 4208 && passiveRefreshTag != null && passiveRefreshTag.equals(msg.obj)) {
                refreshPage();
            }
        }
    };
    private Object bridge;
    private WebViewCallback callback;
    /**
     * Starts as "" rather than null, so a startRecharge before any page leaves nothing for
     * onRechargeSuccess to return to.
     */
    private String lastUrl = "";
    private String passiveRefreshTag;
    private String rechargeFromUrl;
    /**
     * Set by loadUrl and consumed by the next onPageFinished as its redirect flag. Pages the site
     * opens by itself report false.
     */
    private boolean directed;
    /**
     * True once the main frame has failed since the last page start.
     */
    private boolean failed;
    /**
     * Makes onReady fire only once in the life of this controller.
     */
    private boolean ready;
    private boolean clearOnFinish;
    /**
     * Kept so that the end of an ad-slider touch does not re-enable a pull the host turned off.
     */
    private boolean pullDisabled;
    /**
     * Makes a REQUEST_AVATAR result count only after pickAvatar, and only once.
     */
    private boolean awaitingAvatar;

    public WebViewController(Context context) {
        this(context, null);
    }

    public WebViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With no app or an empty agent, the WebView's default agent stays. Otherwise the app's
        // agent is appended, so the page sees both.
        String agent = CommonApp.getApp() == null ? null : CommonApp.getApp().getUserAgent();
        if (!TextUtils.isEmpty(agent)) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + agent);
        }
        webView.setWebViewClient(new Client());
        try {
            bridge = Class.forName(BRIDGE_CLASS).getConstructor(Context.class, WebViewController.class)
                    .newInstance(context, this);
            webView.addJavascriptInterface(bridge, BRIDGE_NAME);
        } catch (Exception e) {
            LogUtil.warn("WebViewController", "no JS bridge: " + e);
        }
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            // Only these schemes stay in the WebView; returning false lets it load them itself.
            if ("http".equals(scheme) || "https".equals(scheme) || "about".equals(scheme)) {
                return false;
            }
            // A url without a scheme parses to a null scheme and is handed on as OTHER.
            JumpedName name = "weixin".equals(scheme) ? JumpedName.WEIXIN
                    : "sms".equals(scheme) || "smsto".equals(scheme) ? JumpedName.SMS : JumpedName.OTHER;
            try {
                // sms links open a compose screen (SENDTO) and everything else opens with VIEW.
                // When no app takes the link, a load-fail toast shows, and onJump is still called.
                getContext().startActivity(new Intent(name == JumpedName.SMS ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW,
                        Uri.parse(url)));
            } catch (Exception e) {
                ToastUtil.show(R.string.txt_load_fail);
            }
            if (callback != null) {
                callback.onJump(name);
            }
            // Returning true keeps the WebView on its current page.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            lastUrl = url;
            failed = false;
            if (callback != null) {
                callback.onUrl(url);
                callback.onLoadStateChanged(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a main-frame error marks the page failed; a failing image or script does not.
            if (request.isForMainFrame()) {
                failed = true;
            }
        }

        /** Ends a page load: tells the host, or shows the failure itself. */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the pull spinner whether or not the load came from a pull.
            setRefreshing(false);
            if (clearOnFinish) {
                clearOnFinish = false;
                // Cleared only once the new page has loaded, so the new page is the entry that
                // remains.
                webView.clearHistory();
            }
            // Reset here, so a later navigation started by the page reports redirect false.
            boolean redirect = directed;
            directed = false;
            if (callback != null) {
                callback.onLoadStateChanged(true);
            }
            boolean handled = callback != null && callback.shouldIntercept(!failed, redirect);
            // The toast shows only when the load failed and the host did not handle the result.
            if (failed && !handled) {
                ToastUtil.show(R.string.txt_load_fail);
            }
            // onReady needs a callback; a page finishing before setWebViewCallback does not use up
            // the one onReady.
            if (!ready && callback != null) {
                ready = true;
                callback.onReady();
            }
        }
    }

    /**
     * WebView calls must run on the main thread, and bridge calls arrive on another thread. Calls
     * from the main thread run at once; others are posted, and destroy drops posts still pending.
     */
    private void onUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void setWebViewCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    /**
     * Loads url ("javascript:…" runs in the page); clearCurrent drops the history once it has
     * loaded, so back does not return to the pages before. A null url empties the view.
     */
    public void loadUrl(final String url, final boolean clearCurrent) {
        onUi(() -> {
            // Script urls leave directed and clearOnFinish alone, so running script does not mark
            // the next finished page as a redirect.
            if (url != null && url.startsWith("javascript:")) {
                webView.loadUrl(url);
                return;
            }
            directed = true;
            clearOnFinish = clearCurrent;
            // about:blank is one of the schemes shouldOverrideUrlLoading keeps in the view.
            webView.loadUrl(url == null ? "about:blank" : url);
        });
    }

    public void refreshPage() {
        onUi(() -> webView.reload());
    }

    public void goBack() {
        onUi(() -> webView.goBack());
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void clearHistory() {
        onUi(() -> webView.clearHistory());
    }

    public void stopLoading() {
        onUi(() -> webView.stopLoading());
    }

    /** The URL of the page loaded last ("" before any). */
    public String getLastUrl() {
        return lastUrl;
    }

    public String getPageTitle() {
        return webView.getTitle();
    }

    /** The page refreshes when a page it opened with this tag reports back. */
    public void setPassiveRefreshTag(String tag) {
        // A null tag stops passive refreshes.
        passiveRefreshTag = tag;
    }

    public void setDisablePullRefresh(final boolean disable) {
        onUi(() -> {
            pullDisabled = disable;
            setEnabled(!disable);
        });
    }

    /** The page's ad slider is being touched ("end" when the touch is over): keep the swipe. */
    public void onAdSliderAction(final String action) {
        onUi(() -> {
            // Any action other than "end", null included, means a touch inside the slider.
            boolean inSlider = !"end".equals(action);
            if (getParent() != null) {
                // Stops parents from taking the horizontal swipe away from the page's slider.
                getParent().requestDisallowInterceptTouchEvent(inSlider);
            }
            // The pull comes back only when the touch is over and the host has not disabled pull.
            setEnabled(!inSlider && !pullDisabled);
        });
    }

    public void showLoading(final String message) {
        onUi(() -> {
            // A host that is not a LoadingActivity shows nothing.
            if (getContext() instanceof LoadingActivity) {
                ((LoadingActivity) getContext()).showLoading(message);
            }
        });
    }

    public void dismissLoading() {
        onUi(() -> {
            if (getContext() instanceof LoadingActivity) {
                ((LoadingActivity) getContext()).dismissLoading();
            }
        });
    }

    public void showBigToast(final String msg) {
        onUi(() -> {
            TextView text = new TextView(getContext());
            text.setText(msg);
            text.setTextSize(22);
            text.setGravity(Gravity.CENTER);
            text.setPadding(48, 32, 48, 32);
            // 0xcc is 204 of 255 alpha, so the background is black at about 80% opacity.
            text.setBackgroundColor(0xcc000000);
            text.setTextColor(Color.WHITE);
            Toast toast = new Toast(getContext());
            toast.setView(text);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        });
    }

    /** The page opens the recharge page: remember where to come back to. */
    public void startRecharge() {
        // Remembers the page that started the recharge; onRechargeSuccess returns there once.
        rechargeFromUrl = lastUrl;
    }

    /** Recharged: back to the page that started the recharge. */
    public void onRechargeSuccess() {
        if (!TextUtils.isEmpty(rechargeFromUrl)) {
            // clearCurrent is true, so back does not lead into the recharge pages. The field is
            // then nulled, so a second success does nothing.
            loadUrl(rechargeFromUrl, true);
            rechargeFromUrl = null;
        }
    }

    /** Lets the user pick a picture as the new avatar; handleActivityResult uploads it. */
    public void pickAvatar() {
        onUi(() -> {
            // The context must be an Activity. The result goes to that Activity, which passes it
            // to handleActivityResult.
            awaitingAvatar = true;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            ((Activity) getContext()).startActivityForResult(pick, REQUEST_AVATAR);
        });
    }

    /** Uploads the avatar picked after pickAvatar (once, whoever passes the result on). */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results with no pick pending, are left for the caller.
        if (requestCode != REQUEST_AVATAR || !awaitingAvatar) {
            return;
        }
        // Cleared before the result is checked, so a cancelled pick also ends the wait.
        awaitingAvatar = false;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri picture = data.getData();
        // Reading the picture and uploading it run off the main thread.
        new Thread(() -> {
            boolean ok = false;
            try {
                InputStream in = getContext().getContentResolver().openInputStream(picture);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                BitmapFileSaver.copy(in, bytes);
                in.close();
                String result = HttpReporter.postMultipart(UrlManager.getUploadUserHeadPicUrl(), new HashMap<String, String>(),
                        Collections.singletonMap("attachment_content", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
                // Only error_code "0" counts as success. Any other code, a missing code or an
                // unparsable reply counts as failure.
                ok = "0".equals(new JSONObject(result).optString("error_code"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ok) {
                refreshPage();
            } else {
                ToastUtil.show(R.string.txt_avatar_upload_fail);
            }
        }).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached; 4208 messages sent while detached cause no refresh.
        MessageCenter.register(handler);
    }

    @Override
    protected void onDetachedFromWindow() {
        MessageCenter.unregister(handler);
        super.onDetachedFromWindow();
    }

    /** Ends the bridge and the page; call when the host goes away. */
    public void destroy() {
        // Drops pending onUi posts, so none of them reaches the WebView after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        try {
            if (bridge != null) {
                // "destory" is the bridge's own method name. A failure is only logged, and the
                // WebView is destroyed regardless.
                bridge.getClass().getMethod("destory").invoke(bridge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.destroy();
    }
}
