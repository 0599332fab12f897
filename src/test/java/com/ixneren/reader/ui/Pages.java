package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysanor.common.network.HttpReporter;
import com.ixneren.reader.ui.util.JsAndJava;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;


/** What the tests of the web screens share: a screen's page and JS bridge, the screens it opens, waiting for the app's threads. */
public final class Pages {

    /**
     * Depth-first search that returns the first WebView in the tree, or null if there is none.
     * page() would then pass null to shadowOf.
     */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static ShadowWebView page(Activity activity) {
        return shadowOf(webView(activity.getWindow().getDecorView()));
    }

    /** The bridge as the page sees it. */
    public static JsAndJava js(Activity activity) {
        // "JsAndJava" must match the name the screen registers its bridge under.
        return (JsAndJava) page(activity).getJavascriptInterface("JsAndJava");
    }

    /** The page has loaded url, as the WebView reports it. */
    public static void loaded(Activity activity, String url) {
        WebView view = webView(activity.getWindow().getDecorView());
        // The shadow WebView loads nothing, so its client's callbacks are called by hand in the
        // real order: started, then finished.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }


    /** The server's answer to url, "" when there is none. */
    public static String get(String url) {
        try {
            return HttpReporter.get(url);
        } catch (Exception e) {
            // Any failure counts as no answer, so callers compare against "" instead of catching.
            return "";
        }
    }

    /** The next screen started, waiting for it. */
    public static Intent started() throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The array lets the lambda keep what it found. getNextStartedActivity consumes the
        // intent, so the first non-null result must be stored.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must name an explicit class.
        // The cast relies on the caller's T matching it.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** Starts a web page screen on url. */
    public static CommonWebActivity host(String url) {
        return Robolectric.buildActivity(CommonWebActivity.class,
                CommonWebActivity.newIntent(RuntimeEnvironment.getApplication(), url, null)).setup().get();
    }
}
