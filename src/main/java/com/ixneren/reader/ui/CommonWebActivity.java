/*
 * Generic web page screen on top of BaseWebActivity that also shows an ad while the page titled
 * 作品详情 is open. Each setTitle call updates the two title-bar buttons and either requests an ad
 * slot or removes the current ad. onGeneralizeLoaded shows an ad only for the most recently
 * requested slot id, and cancelAd clears adObject on the handler. The activity registers with
 * GeneralizeManager in onCreate and unregisters in onDestroy.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.report.ReportManager;
import com.tortevio.txtmfdzs.R;

import java.util.List;

public class CommonWebActivity extends BaseWebActivity implements GeneralizeManager.GeneralizeListener {

    private Object adObject;
    private String adSlotId;
    private boolean isBookDetail;

    public static Intent newIntent(Context context, String startUrl, String title) {
        return createIntent(context, CommonWebActivity.class, startUrl, title);
    }

    public static Intent newIntentWithArgs(Context context, String startUrl, String title, String refreshTag) {
        return createIntentWithArgs(context, CommonWebActivity.class, startUrl, title, refreshTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rv3_common_webview_act);
        webView = (WebViewController) findViewById(R.id.web_view);
        GeneralizeManager.getInstance().addListener(this);
        initWebView();
        loadIntent(getIntent());

        // A page opened from a push reports its pushid query parameter; a malformed or null start
        // URL throws inside the try and is caught, so the screen still opens.
        if(getIntent().getBooleanExtra("extra_is_push", false)) {
            try{
                ReportManager.report("2008", "2-10", Uri.parse(startUrl).getQueryParameter("pushid"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifies the page's script on each resume through a javascript: URL.
        if (webView != null) webView.loadUrl("javascript:onClientResume();");
    }

    private void updateTitleButtons(CharSequence title) {
        // The detail layout applies only when the title is 作品详情 and the last URL lacks
        // book/bookDetailMigu; that title on a bookDetailMigu URL keeps the search and home
        // buttons.
        isBookDetail = TextUtils.equals("作品详情", title) && !webView.getLastUrl().contains("book/bookDetailMigu");
        setTitleRightBtn2Image(isBookDetail ? R.drawable.icon_share : R.drawable.rv3_btn_nav_search_selector);
        if (!isBookDetail) setTitleRightBtn1Image(R.drawable.selector_btn_home);
    }
    @Override
    protected void onTitleRightBtn1Clicked() {
        if (!isBookDetail) goHome();
    }

    @Override
    protected void onTitleRightBtn2Clicked() {
        if (isBookDetail) {
            webView.loadUrl("javascript:clientInitBookInfo();");
        } else {
            IntentNavigator.openSearch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras rather than those of the first
        // launch.
        setIntent(intent);
        loadIntent(intent);
    }

    @Override
    protected void processMessage(Message msg) {
        // Messages not consumed here fall through to BaseWebActivity; 4107 is consumed only on the
        // account info page, which it reloads, and 4221 only when its obj is "login", which closes
        // the screen.
        boolean isHandled = true;
        switch (msg.what) {
            case 4107:
                if (UrlManager.isAccountInfoUrl(webView.getLastUrl())) {
                    webView.loadUrl(UrlManager.getAccountInfoUrl(), true);
                } else {
                    isHandled = false;
                }
                break;
          case 4221:
            if ("login".equals(msg.obj)) {
               finish();
            } else {
               isHandled = false;
            }
            break;
            default:
                isHandled = false;
        }
        if (!isHandled) super.processMessage(msg);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        updateTitleButtons(title);

        // An ad slot is requested only while no ad object is held; any other title removes the
        // current ad.
        if ("作品详情".equals(title) && adObject == null) {
            loadAdSlotId();
        } else if (!"作品详情".equals(title)) {
            cancelAd();
        }
    }

    private void loadAdSlotId() {
        adSlotId = GeneralizeManager.getInstance().requestGeneralize(new int[]{11});
    }

    @Override
    public void onGeneralizeLoaded(String slotId, int type, List<AdBean> adBeans) {
        // Results for another slot, an empty or null list, or a finishing activity are ignored;
        // for type 11 only the first bean is shown.
        if (!isFinishing() && !TextUtils.isEmpty(adSlotId) && adSlotId.equals(slotId)
                && adBeans != null && !adBeans.isEmpty()) {
            switch (type) {
                case 11:
                    AdBean bean = adBeans.get(0);
                    adObject = AdSdkManager.getInstance().showAd(this, bean.getAdId(), bean.getProvider());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onImageCached(String url) {
    }

    @Override
    public void onRankBooksLoaded(List<RankBookInfo> rankBookInfos) {
    }

    private void cancelAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adObject != null) {
                    AdSdkManager.getInstance().removeAd(adObject);
                    adObject = null;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen removes the ad, so the next 作品详情 title requests a new one.
        cancelAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GeneralizeManager.getInstance().removeListener(this);
    }
}
