/*
 * Robolectric tests cover the home screen as a whole: which tab and page it opens on, the one-time
 * guide and the daily ad on start, links from outside that pick a tab or menu, what back does, and
 * the background service that notifies of new chapters. They reuse IndexShelfTest's helpers and
 * its static controller, so the tearDown there closes what these tests build. The ad test stands
 * for a new process by resetting the ad-handled flag between two starts.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.IndexShelfTest.app;
import static com.ixneren.reader.ui.IndexShelfTest.grid;
import static com.ixneren.reader.ui.IndexShelfTest.home;
import static com.ixneren.reader.ui.IndexShelfTest.shelve;
import static com.ixneren.reader.ui.IndexShelfTest.tile;
import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.dialog.AdBannerDialog;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.reader.ui.dialog.ExitAlertDialog;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.widget.BookUpdateService;
import com.ixneren.reader.ui.widget.IndexGuidePopup;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.manager.AwardManager;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home screen's tabs, what it does on start and on leaving, and the background book update check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class IndexStartExitTest {
    /**
     * Supplies the server; stopping it makes the server unreachable, and with it the exit alert.
     */
    @Rule
    public BookServerRule rule = new BookServerRule();

    @After
    public void tearDown() {
        // Delegates to the shelf test's tearDown, which works on the static controller both
        // classes share.
        new IndexShelfTest().tearDown();
    }

    /**
     * Finds the content fragment that is not hidden, or null. Tabs hide and show their pages
     * rather than replacing them, which is why the boutique page comes back as the same object.
     */
    static Fragment shown(IndexActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.index_content_layout && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void firstStartOpensTheBoutiqueAndEachTabShowsItsOwnPage() throws Exception {
        // Built without home(), so the launch time is left unset and this counts as the first
        // start.
        IndexShelfTest.home = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity a = IndexShelfTest.home.get();
        assertTrue(a.findViewById(R.id.index_tab_jingpin).isSelected());
        Fragment boutique = shown(a);
        assertTrue(boutique instanceof com.ixneren.reader.ui.fragment.WebFragment);
        // The tab tip shows on the first start and is gone once the other tabs have been visited.
        assertTrue(a.findViewById(R.id.index_tab_xm_tip).isShown());

        int[] tabs = {R.id.index_tab_bookshelf, R.id.index_tab_mianfei, R.id.index_tab_paihang, R.id.index_tab_fenlei};
        Class<?>[] pages = {com.ixneren.reader.ui.fragment.BookshelfFragment.class, com.ixneren.reader.ui.fragment.WebFragment.class,
                com.ixneren.reader.ui.fragment.RankFragment.class, com.ixneren.reader.ui.fragment.WebFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.findViewById(tabs[i]).isSelected());
            assertTrue(pages[i].isInstance(shown(a)));
            assertFalse(shown(a) == boutique);
        }
        assertFalse(a.findViewById(R.id.index_tab_xm_tip).isShown());
        a.findViewById(R.id.index_tab_jingpin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) == boutique);
    }

    @Test
    public void startShowsTheGuideOnceAndAfterTheUpdateCheckTheAdOfTheDay() throws Exception {
        com.cysanor.common.manager.ConfigManager.getInstance().setAdHandled(false); // a new process
        String[] adPicture = {null, null}; // the ad's picture, and it once it is cached
        GeneralizeManager.GeneralizeListener cache = new GeneralizeManager.GeneralizeListener() {
            public void onGeneralizeLoaded(String requestId, int adType, List<AdBean> list) {
                // Only type 9 lists are followed: the first ad's image URL is kept, and the cache
                // callback for that URL marks it as cached.
                if (adType == 9) {
                    adPicture[0] = list.get(0).getImageUrl();
                }
            }

            public void onImageCached(String url) {
                if (url.equals(adPicture[0])) {
                    adPicture[1] = url;
                }
            }

            public void onRankBooksLoaded(List<RankBookInfo> list) {
            }
        };
        GeneralizeManager.getInstance().addListener(cache);
        IndexActivity a = home();
        // Window focus is what brings up the guide popup; showing it once turns shouldShowGuide
        // off.
        IndexShelfTest.home.windowFocusChanged(true);
        PopupWindow guide = shadowOf(app()).getLatestPopupWindow();
        assertTrue(guide instanceof IndexGuidePopup && guide.isShowing());
        assertFalse(GlobalApp.getInstance().getBookShelfConfig().shouldShowGuide());
        guide.getContentView().performClick();
        assertFalse(guide.isShowing());
        // The first start finds the ad's picture not yet loaded and lets it load; the next start shows it.
        assertTrue(waitFor(() -> com.cysanor.common.manager.ConfigManager.getInstance().isAdHandled()));
        assertNull(a.getFragmentManager().findFragmentByTag(AdBannerDialog.class.getName()));
        assertTrue(waitFor(() -> adPicture[1] != null));
        GeneralizeManager.getInstance().removeListener(cache);
        // The first screen is closed and the flag reset again before the second start.
        IndexShelfTest.home.pause().stop().destroy();
        com.cysanor.common.manager.ConfigManager.getInstance().setAdHandled(false); // a new process

        IndexActivity again = home();
        // On the second start the ad dialog appears, and the latest popup is still the first
        // guide, so the guide is not shown again.
        assertTrue(waitFor(() -> again.getFragmentManager().findFragmentByTag(AdBannerDialog.class.getName()) != null));
        IndexShelfTest.home.windowFocusChanged(true);
        assertTrue(shadowOf(app()).getLatestPopupWindow() == guide);
    }

    @Test
    public void linksFromOutsideOpenTheirTabOrMenuAndNineQuickTapsOnTheShelfTabOpenTheDiagnostics() throws Exception {
        IndexActivity a = home();
        // right with the classify URL selects the classify tab, none with the help URL opens a web
        // screen carrying that URL, and left opens the sliding menu.
        IndexShelfTest.home.newIntent(IndexActivity.createIntent(a, "right", UrlManager.getClassifyUrl()));
        assertTrue(waitFor(() -> a.findViewById(R.id.index_tab_fenlei).isSelected()));
        IndexShelfTest.home.newIntent(IndexActivity.createIntent(a, "none", UrlManager.getUserHelpUrl()));
        assertTrue(String.valueOf(Host.started(CommonWebActivity.class).getExtras()).contains(UrlManager.getUserHelpUrl()));
        IndexShelfTest.home.newIntent(IndexActivity.createIntent(a, "left", null));
        assertTrue(waitFor(() -> a.getSlidingMenu().isMenuShowing()));

        // After one click selects the shelf tab, nine more quick clicks start the diagnostics
        // screen.
        IndexShelfTest.home.newIntent(IndexActivity.createIntent(a, null, null));
        a.findViewById(R.id.index_tab_bookshelf).performClick();
        for (int i = 0; i < 9; i++) {
            a.findViewById(R.id.index_tab_bookshelf).performClick();
        }
        assertNotNull(Host.started(AppInfoActivity.class));
    }

    @Test
    public void backOnTheShelfShowsTheServersExitAlertWhoseLeftButtonLeaves() throws Exception {
        IndexActivity a = home();
        // The exit alert item comes from the server, so the test waits for it before pressing
        // back. Only the left button finishes the activity.
        assertTrue(waitFor(() -> AwardManager.getInstance().getExitAlertItem() != null));
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ExitAlertDialog alert = (ExitAlertDialog) a.getFragmentManager().findFragmentByTag(ExitAlertDialog.class.getName());
        assertEquals("去领取", ((TextView) alert.getView().findViewById(R.id.dlg_exit_app_right_btn)).getText().toString());
        assertFalse(a.isFinishing());
        alert.getView().findViewById(R.id.dlg_exit_app_left_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAnExitAlertBackLeavesAWebTabThenLeavesOnASecondPress() throws Exception {
        // With the server stopped no exit alert loads. Back on a web tab returns to the shelf, the
        // next back only warns with a toast, and a third press finishes.
        rule.server.stop();
        IndexActivity a = home();
        a.findViewById(R.id.index_tab_jingpin).performClick();
        a.onBackPressed();
        assertTrue(a.findViewById(R.id.index_tab_bookshelf).isSelected());
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backgroundCheckNotifiesOfShelfBooksWithNewChapters() throws Exception {
        IndexActivity a = home();
        // The book's ntime is one day before the base time, and its tile must be on screen before
        // the check runs.
        shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 1717200000000L - IndexShelfTest.DAY);
        assertTrue(waitFor(() -> tile(grid(a), "青云问道") != null));
        // The service is built and its command run by hand; it is destroyed once a notification
        // has been posted.
        ServiceController<BookUpdateService> service = Robolectric.buildService(BookUpdateService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        service.destroy();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals("书架有更新", all.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("《青云问道》等1本书有更新", all.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the home screen, and the shelf tile shows its count badge
        // as well.
        assertEquals(IndexActivity.class.getName(), shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(waitFor(() -> tile(grid(a), "青云问道").findViewById(R.id.wgt_bookshelf_item_num_view).isShown()));
    }
}
