/*
 * Shows one help-center web page inside a WebViewController, chosen by the "flag" argument. The
 * flag is compared with HelpCenterActivity's titles to load either the user-help URL or the
 * my-feedback URL. The page is loaded once the activity is created, and reload refreshes whatever
 * page is showing.
 */
package com.ixneren.reader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.R;

public class HelpWebFragment extends Fragment {
    private View rootView;
    /**
     * Read from the arguments in onCreate and decides which URL loadUrl opens.
     */
    private String flag;   //标志  帮助中心  我的反馈
    private WebViewController webView;//WebView控制类  用于加载Web页面

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            flag = bundle.getString("flag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so the web view is looked up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_helper_web, null);
            initWebView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading happens here, after onCreateView has set webView.
        loadUrl();
    }

    private void loadUrl() {
        // A missing flag, or one matching neither title, leaves the web view without a page.
        if (!TextUtils.isEmpty(flag)) {
            if (flag.equals(HelpCenterActivity.useHelperTitle)) {
                webView.loadUrl(UrlManager.getUserHelpUrl(), true);
            } else if (flag.equals(HelpCenterActivity.myFeedbackTitle)) {
                webView.loadUrl(UrlManager.getMyFeedback(), true);
            }
        }
    }

    public void reload() {
        // Before the view exists there is nothing to refresh, so the call is ignored.
        if(webView != null){
            webView.refreshPage();
        }
    }

    private void initWebView() {

        webView = (WebViewController) rootView.findViewById(R.id.frag_helper_content_view);
    }

    /**
     * Returns a new fragment with flag stored under "flag", which onCreate reads back; the
     * fragment this is called on is left unchanged.
     */
    public HelpWebFragment newInstance(String flag) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        HelpWebFragment fragment = new HelpWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
