/*
 * Calls JsAndJava's bridge methods directly, as the app's web pages would, on a CommonWebActivity
 * hosted at a given URL. It checks the screens, services, toasts, dialogs and page reloads each
 * call causes. Answers to the page come back as javascript: URLs loaded into the WebView, so the
 * tests read them from the shadow's last loaded URL. Many effects are posted or run in the
 * background, so those checks are guarded by waitFor. The shelf manager is a singleton shared
 * across tests, hence the release after each one.
 */
package com.ixneren.reader.ui.util;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Pages.host;
import static com.ixneren.reader.ui.Pages.js;
import static com.ixneren.reader.ui.Pages.loaded;
import static com.ixneren.reader.ui.Pages.page;
import static com.ixneren.reader.ui.Pages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cysanor.common.network.HttpReporter;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.CommonWebActivity;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.MyReadNotesActivity;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.Pages;
import com.ixneren.reader.ui.PayWebActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.TaskWelfareActivity;
import com.ixneren.reader.ui.dialog.ShareDialog;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.pay.PayHelper;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The JS bridge, called as the app's web pages call it. */
@RunWith(RobolectricTestRunner.class)
public class JsAndJavaTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    /** Leaves the shelf as the next test expects it: read from its own database. */
    @After
    public void releaseShelf() {
        BookShelfManager.getInstance().release();
    }

    private static String url(String path) {
        // Expands a site path to the app's full web URL, the form the bridge is given and compared
        // against.
        return UrlManager.getFullWebUrl(path);
    }

    private static String component(Intent intent) {
        // Class name of the component an intent targets, for comparing against screen classes.
        return intent.getComponent().getClassName();
    }

    @Test
    public void pageOpensPagesAndScreensAndMovesInItsHistory() throws Exception {
        CommonWebActivity activity = host(UrlManager.getBookStoreIndexUrl());
        JsAndJava js = js(activity);
        // The argument is a loose JSON object with unquoted keys and single quotes. Its url
        // becomes the start_url extra and its title is passed on as the title extra.
        js.jsNewWindow("{url:'" + url("/h5/book/detail?bookid=10001") + "',title:'作品详情'}");
        Intent detail = started();
        assertEquals(CommonWebActivity.class.getName(), component(detail));
        assertEquals(url("/h5/book/detail?bookid=10001"), detail.getStringExtra("start_url"));
        assertEquals("作品详情", detail.getStringExtra("title"));

        // a page opened for passive refresh reloads its opener when it closes
        js.jsNewWindow("{url:'" + url("/h5/vip") + "',passiveRefresh:true}");
        // Starting and then destroying the opened page is what makes the opener reload, exactly
        // once, because passiveRefresh was set.
        Pages.start(started()).destroy();
        waitFor(() -> page(activity).getReloadInvocations() == 1);
        assertEquals(1, page(activity).getReloadInvocations());

        // With a url, jsRefreshV2 loads that URL in this page. With switch 'pre' it goes back in
        // history, which happens only once the shadow says going back is possible.
        js.jsRefreshV2("{url:'" + UrlManager.getLimitFreeUrl() + "'}");
        waitFor(() -> UrlManager.getLimitFreeUrl().equals(page(activity).getLastLoadedUrl()));
        assertEquals(UrlManager.getLimitFreeUrl(), page(activity).getLastLoadedUrl());
        page(activity).setCanGoBack(true);
        js.jsRefreshV2("{switch:'pre'}");
        waitFor(() -> page(activity).getGoBackInvocations() == 1);
        assertEquals(1, page(activity).getGoBackInvocations());

        // jsOpenBrowser hands the link to the system with ACTION_VIEW. jsClientV4 dispatches on
        // its fun name, here to the help centre, the task centre or closing this page.
        js.jsOpenBrowser("http://example.org/");
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        js.jsClientV4("{fun:'toHelpCenter'}");
        assertEquals(HelpCenterActivity.class.getName(), component(started()));
        js.jsClientV4("{fun:'taskCenter'}");
        assertEquals(TaskWelfareActivity.class.getName(), component(started()));
        js.jsClientV4("{fun:'finish'}");
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOpensBooksTheirChaptersNotesAndSummary() throws Exception {
        JsAndJava js = js(host(url("/h5/book/detail?bookid=10002")));
        // jsReader takes the book id, a chapter and the title; its last three arguments are left
        // empty here.
        js.jsReader("10002", "2", "长安夜雨", "", "", "");
        Intent read = started();
        assertEquals(ReadActivity.class.getName(), component(read));
        js.jsDownloadChapters("10002", "长安夜雨");
        assertEquals(BookCategoryActivity.class.getName(), component(started()));
        // showCatalog carries its data as a JSON string inside the JSON and ends at the same
        // catalogue screen as jsDownloadChapters.
        js.jsClientV4("{fun:'showCatalog',data:'{\"bid\":\"10002\",\"bn\":\"长安夜雨\"}'}");
        assertEquals(BookCategoryActivity.class.getName(), component(started()));
        js.jsOpenMyReadNotes("10002", "长安夜雨", "", "");
        assertEquals(MyReadNotesActivity.class.getName(), component(started()));
        js.jsOpenMyReadSummay();
        // the chapter opened above is counted on the summary
        MyReadSummaryActivity summary = Pages.<MyReadSummaryActivity>start(started()).get();
        TextView counts = (TextView) summary.findViewById(R.id.tv_read_summary);
        // The counts fill in after a background load, so the text is polled until it is non-empty;
        // the expected values are 1, 1, 0 and 0.
        waitFor(() -> counts.getText().length() > 0);
        assertEquals(summary.getString(R.string.txt_read_summary, 1, 1, 0, 0), counts.getText().toString());
    }

    @Test
    public void pageAsksForTheShelfAddsToItAndDownloads() throws Exception {
        CommonWebActivity activity = host(url("/h5/book/detail?bookid=10006"));
        JsAndJava js = js(activity);
        js.jsBookInShelf("10006");
        // The bridge answers through a loaded URL containing the state, "0" for a book not on the
        // shelf.
        assertTrue(page(activity).getLastLoadedUrl().contains("'state':\"0\""));
        assertNull(BookShelfManager.getInstance().findBook("10006"));

        js.jsAddShelf("10006", "江南书院", "");
        assertEquals(activity.getString(R.string.add_to_shelf_succ, "江南书院"), ShadowToast.getTextOfLatestToast());
        js.jsBookInShelf("10006");
        // After jsAddShelf shows its success toast, the same query answers "1".
        assertTrue(page(activity).getLastLoadedUrl().contains("'state':\"1\""));

        js.jsStartDownload("10005", "龙城旧事");
        // jsStartDownload puts the book on the shelf in the background and starts
        // ChapterDownloadManager with the book id, so the shelf is polled before the service
        // intent is read.
        waitFor(() -> BookShelfManager.getInstance().findBook("10005") != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChapterDownloadManager.class.getName(), component(download));
        assertEquals("10005", download.getStringExtra(ChapterDownloadManager.EXTRA_BOOK_ID));
        assertEquals(activity.getString(R.string.txt_start_down_tip), ShadowToast.getTextOfLatestToast());
        js.jsPauseDownload("10005");
        // Pausing starts the same service again, this time with EXTRA_PAUSE set to true.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getBooleanExtra(ChapterDownloadManager.EXTRA_PAUSE, false));
    }

    @Test
    public void pageLogsTheUserInAndIsToldWhoIsLoggedIn() throws Exception {
        CommonWebActivity activity = host(UrlManager.getAccountInfoUrl());
        JsAndJava js = js(activity);
        js.jsSetUserInfoV2("{uid:10086,userName:'reader10086',pwd:'pw10086',nickName:'书友10086',tag:'login'}");
        // With tag 'login', storing the user closes the page, and the session then holds the user
        // name.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("reader10086", AppSession.getInstance().getAvatarInfo().getUserName());

        // a new avatar picked on the account page is uploaded and the page shows it
        js.jsModifyUserPic("");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // jsModifyUserPic asks for a picture with ACTION_GET_CONTENT. A three-byte file is enough
        // as the picked result, and after the upload the page reloads once.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(activity.getFilesDir(), "avatar.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> page(activity).getReloadInvocations() == 1);
        assertEquals(1, page(activity).getReloadInvocations());

        js.jsUserInfo("");
        // jsUserInfo answers by loading a loginByClient javascript call carrying the user id.
        waitFor(() -> page(activity).getLastLoadedUrl().startsWith("javascript:loginByClient("));
        assertTrue(page(activity).getLastLoadedUrl().contains("'userid':\"10086\""));
        // the stored password stays in the app
        assertFalse(page(activity).getLastLoadedUrl().contains("pw10086"));

        // no third-party login is available
        js.jsThirdLogin("{type:'wx'}");
        // The failed third-party login toast is shown later, so it is awaited.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.oauth_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagePaysOnlyWhenTheChargeGoesThrough() throws Exception {
        CommonWebActivity activity = host(UrlManager.getShortRechargeUrl());
        JsAndJava js = js(activity);
        js.jsGotoPay(url("/h5/pay?bookid=10001&chapterid=4"), "单章购买");
        // jsGotoPay opens PayWebActivity on the given URL.
        Intent pay = started();
        assertEquals(PayWebActivity.class.getName(), component(pay));
        assertEquals(url("/h5/pay?bookid=10001&chapterid=4"), pay.getStringExtra("start_url"));

        String order = "{orderNo:'o1',returnUrl:'" + url("/h5/voucher") + "'}";
        // Without a forced status, the fast pay fails and shows the fail toast.
        js.jsFastPay(order);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        js.jsThirdPay("{payType:'wx',orderInfo:'o2'}");
        // The fail toast is still the latest, so the wait is for different text; the third-party
        // pay then reports that its client app is not installed.
        waitFor(() -> !activity.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.app_not_installed, "微信客户端"), ShadowToast.getTextOfLatestToast());

        // Forcing the next pay status to 1 makes jsFastPay succeed. The page then loads the return
        // URL with '&orderNo=o1' appended.
        PayHelper.setNextStatusForTest(1);
        js.jsFastPay(order);
        waitFor(() -> page(activity).getLastLoadedUrl().endsWith("orderNo=o1"));
        assertEquals(url("/h5/voucher") + "&orderNo=o1", page(activity).getLastLoadedUrl());

        // a recharge started on a page returns to it when the recharge page reports success
        loaded(activity, url("/h5/book/detail?bookid=10001"));
        js.jsStartRechagre();
        loaded(activity, UrlManager.getShortRechargeUrl());
        js.jsRechargeSuc("");
        waitFor(() -> url("/h5/book/detail?bookid=10001").equals(page(activity).getLastLoadedUrl()));
        assertEquals(url("/h5/book/detail?bookid=10001"), page(activity).getLastLoadedUrl());
    }

    @Test
    public void pageSharesItsWeChatContentAndLink() throws Exception {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.chat";
        target.activityInfo.name = "ShareActivity";
        // Registering a resolvable activity for plain-text ACTION_SEND gives the share something
        // to resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        CommonWebActivity activity = host(url("/h5/book/share?bookid=10001"));
        js(activity).jsDoShare("好书分享", "青云问道，一读难忘", url("/h5/book/share?bookid=10001&to=wx"), url("/img/cover/10001.png"),
                "QQ分享", "QQ内容", url("/h5/book/share?to=qq"), url("/img/cover/10001.png"), "微博内容", url("/img/cover/10001.png"),
                url("/h5/book/share?to=wb"));
        // The share board is a platform DialogFragment tagged with its class name, and it appears
        // after the call returns.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(ShareDialog.class.getName()) != null);
        ShareDialog board = (ShareDialog) activity.getFragmentManager().findFragmentByTag(ShareDialog.class.getName());
        board.findView(R.id.txt_big_share_wchat).performClick();
        // The started intent wraps the share in EXTRA_INTENT, as a chooser does. Its text is the
        // first title, content and link joined by newlines.
        Intent sent = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好书分享\n青云问道，一读难忘\n" + url("/h5/book/share?bookid=10001&to=wx"), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageOffersAnUpdateOnlyForANewerVersion() throws Exception {
        CommonWebActivity activity = host(url("/h5/user/center"));
        // Version "0" with no download URL gets the already-latest toast and no dialog.
        js(activity).jsDownLoadNewVersion("0", "0");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // a version code that is no number offers nothing
        ShadowToast.reset();
        js(activity).jsDownLoadNewVersion("http://example.org/app.apk", "1.2");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The other entry point, given the same non-numeric code, shows no dialog either.
        js(activity).Js2Ja_downLoadVersion("http://example.org/app.apk", "1.2");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A code higher than the app's brings up the dialog, and its positive button starts an
        // intent on the download URL.
        js(activity).jsDownLoadNewVersion("http://example.org/app.apk", "99999");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://example.org/app.apk", started().getDataString());
    }

    @Test
    public void pageHelpersTogglePullRefreshLoadingAndToasts() throws Exception {
        CommonWebActivity activity = host(url("/h5/rank"));
        JsAndJava js = js(activity);
        WebViewController controller = (WebViewController) activity.findViewById(R.id.web_view);
        // Pull refresh is switched by a string flag. Touching the ad slider disables it at 'start'
        // and enables it again at 'end'.
        js.jsDisablePullRefresh("true");
        assertFalse(controller.isEnabled());
        js.jsDisablePullRefresh("false");
        js.jsTouchInAdSlider("{action:'start'}");
        assertFalse(controller.isEnabled());
        js.jsTouchInAdSlider("{action:'end'}");
        assertTrue(controller.isEnabled());

        // The loading dialog is shown and dismissed synchronously.
        js.jsShowLoadingDialog("加载中");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js.jsDismissLoadingDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        js.jsShowBigToast("{msg:'签到成功'}");
        // The big toast uses a custom view whose TextView carries the message. jsJavaAlert shows a
        // plain toast after a posted step, so that one is awaited.
        assertEquals("签到成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        js.jsJavaAlert("已加入书架");
        waitFor(() -> "已加入书架".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageAsksWhichAppsAreInstalledAndWhatTheUserHasRead() throws Exception {
        Activity activity = host(url("/h5/user/center"));
        JsAndJava js = js(activity);
        // jsAppInstalled checks the package manager for the given package name: this app is found
        // and an unknown package is not.
        assertTrue(js.jsAppInstalled("{pn:'" + activity.getPackageName() + "'}"));
        assertFalse(js.jsAppInstalled("{pn:'org.example.none'}"));

        // jsAppCount with uploadType readChapter counts chapters read. It is 0 at first, then one
        // for each of the two chapter URLs fetched through HttpReporter.
        assertEquals(0, js.jsAppCount("{data:'{\"uploadType\":\"readChapter\"}'}"));
        HttpReporter.get(UrlManager.getChapterUrl("10004", "1"));
        HttpReporter.get(UrlManager.getChapterUrl("10004", "2"));
        assertEquals(2, js.jsAppCount("{data:'{\"uploadType\":\"readChapter\"}'}"));
    }
}
