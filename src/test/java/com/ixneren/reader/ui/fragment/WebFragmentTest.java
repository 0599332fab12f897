package com.ixneren.reader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysanor.push.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WebFragmentTest {

    public static WebView webViewIn(View root) {
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    @Test
    public void tabLoadsItsUrlReportsTheLoadAndGoesBackInItsHistory() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment fragment = new WebFragment();
        final List<Boolean> states = new ArrayList<Boolean>();
        fragment.setUrl("http://127.0.0.1/h5/store");
        fragment.setWebLoadListener(new WebFragment.WebLoadListener() {
            @Override
            public void onLoadChanged(boolean isFinish) {
                states.add(isFinish);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = webViewIn(fragment.getView());
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://127.0.0.1/h5/store", web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(webView, "http://127.0.0.1/h5/store", null);
        web.getWebViewClient().onPageFinished(webView, "http://127.0.0.1/h5/store");
        assertEquals(2, states.size());
        assertFalse(states.get(0));
        assertTrue(states.get(1));

        assertFalse(fragment.goBack());
        web.setCanGoBack(true);
        assertTrue(fragment.goBack());
        assertEquals(1, web.getGoBackInvocations());
    }
}
