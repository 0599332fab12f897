/*
 * Adds a WebFragment to a bare FragmentActivity after giving it the book-store URL and a load
 * listener. It then drives the fragment's WebViewClient by hand through Robolectric's
 * ShadowWebView. The listener records false when a page starts and true when it finishes, and
 * goBack forwards to the WebView only when it can go back.
 */
package com.ixneren.reader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.ixneren.reader.ui.Pages;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.BookServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** A home web tab, as the home screen sets it up. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    @Test
    public void tabLoadsItsUrlReportsTheLoadAndGoesBackInItsHistory() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment fragment = new WebFragment();
        final List<Boolean> states = new ArrayList<Boolean>();
        // The URL and listener are set before the commit, because the URL is loaded as soon as the
        // fragment is added, as the next assertion checks.
        fragment.setUrl(UrlManager.getBookStoreIndexUrl());
        fragment.setWebLoadListener(states::add);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = Pages.webView(fragment.getView());
        ShadowWebView web = shadowOf(webView);
        assertEquals(UrlManager.getBookStoreIndexUrl(), web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(webView, UrlManager.getBookStoreIndexUrl(), null);
        web.getWebViewClient().onPageFinished(webView, UrlManager.getBookStoreIndexUrl());
        assertEquals(2, states.size());
        assertFalse(states.get(0));
        assertTrue(states.get(1));

        // goBack returns false while the WebView has no history. Once the shadow reports it can go
        // back, goBack returns true and calls the WebView's goBack exactly once.
        assertFalse(fragment.goBack());
        web.setCanGoBack(true);
        assertTrue(fragment.goBack());
        assertEquals(1, web.getGoBackInvocations());
    }
}
