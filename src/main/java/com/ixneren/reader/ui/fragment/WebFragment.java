/*
 * Hosts a WebViewController that is inflated once in onCreate and reused each time the fragment's
 * view is created, so the page survives view recreation. setUrl loads a URL right away when the
 * controller exists and otherwise keeps it in pendingUrl, which initWebView loads. Load-state
 * changes go to an optional WebLoadListener, and goBack lets the host use a back press for page
 * history.
 */
package com.ixneren.reader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.reader.ui.view.WebViewController;
import com.tortevio.txtmfdzs.R;

public class WebFragment extends Fragment {
    private WebViewController webView;
    private View rootView;
    /**
     * Read only in initWebView, which runs once from onCreate, so only a URL set before onCreate
     * waits here.
     */
    private String pendingUrl;
    private WebLoadListener listener;

    public void setWebLoadListener(WebLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent in onCreate, so the view outlives onDestroyView and is returned
        // again by onCreateView.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.frag_web_layout, null);
        initWebView();
    }

    private void initWebView() {
        webView = (WebViewController) rootView.findViewById(R.id.frag_web_view);

        webView.setWebViewCallback(new WebViewController.WebViewCallback() {

            @Override
            public boolean shouldIntercept(boolean success, boolean redirect) {
                return false;
            }

            @Override
            public void onLoadStateChanged(boolean isLoadComplete) {
                // Checked on each change, because the listener can be set at any time or never.
                if (listener != null) {
                    listener.onLoadChanged(isLoadComplete);
                }
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onJump(WebViewController.JumpedName jumpedName) {

            }

            @Override
            public void onUrl(String url) {

            }
        });
        if (!TextUtils.isEmpty(pendingUrl)) {
            webView.loadUrl(pendingUrl);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The reused rootView may still hang under the container of an earlier view; a view can
        // have only one parent, so that parent's children are all removed before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            pendingUrl = url;
        }
    }

    public boolean goBack() {
        // true means the page went back in history; false tells the caller to handle the back
        // press itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Receives the controller's load-complete flag through onLoadStateChanged.
     */
    public interface WebLoadListener {
        void onLoadChanged(boolean isFinish);
    }
}
