/*
 * Drives the reader's main menu under Robolectric against the server set up by BookServerRule.
 * Each test opens a book with Reader.open, which returns only once a page is shown, then clicks
 * menu items, popups and settings. It checks the effects on the FBReaderApp options, the window
 * attributes, the reading chapter or the intents started. Popups are reached through top(), the
 * last window added to WindowManagerGlobal, so a popup must be on screen before top() is read.
 * idle() advances the main looper for animations and timers, and close() destroys every screen
 * Reader opened once each test ends.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Reader.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadMenuListener;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.network.ReaderApi;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReadMenuTest {
    /**
     * Provides the server the app's requests go to for the whole test.
     */
    @Rule
    public BookServerRule rule = new BookServerRule();

    /**
     * Runs after every test, failed ones included, so no activity from one test keeps handling
     * messages in the next.
     */
    @After
    public void close() {
        closeAll();
    }

    /** Shows the menu and opens its item (0 contents, 1 style, 2 font, 3 settings); the popup's view. */
    static View item(ReadActivity a, int index) {
        // toggleMenu shows the menu; the 300 ms of looper time let it slide in so its item row is
        // laid out before a child is clicked.
        a.toggleMenu();
        idle(300);
        ((ViewGroup) a.findViewById(R.id.menu_main_item_layout)).getChildAt(index).performClick();
        // Gives the popup time to be added as a window, so that top() below returns the popup's
        // root view and not the activity's.
        idle(500);
        return top();
    }

    /**
     * Sends the back key straight to the activity, as the hardware key would; the 500 ms idle lets
     * the menu finish hiding before its visibility is asserted.
     */
    static void back(ReadActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    @Test
    public void aTapInTheMiddleShowsTheMenuWithTheBookAndBackHidesIt() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        View page = a.findViewById(R.id.main_view);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag; x is half the
        // page width, so the tap lands in the middle band.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, 300, 0));
        idle(300);
        View menu = a.findViewById(R.id.read_main_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The title is the name book() gave the shelf item: the prefix followed by the id.
        assertEquals("书10002", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        // Four items, matching the indexes item() takes.
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.menu_main_item_layout)).getChildCount());
        back(a);
        assertEquals(View.GONE, menu.getVisibility());
        // Back closes only the menu while it is shown; the reader itself must stay open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void nightModeDarkensThePageAndLeavingItGoesBackToTheDayStyle() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        // Picks the serene day style first, so the style night mode must return to is known.
        item(a, 1).findViewById(R.id.btn_serene).performClick();
        assertEquals(0xDCE6F0, app().getColorProfile().BackgroundOption.getValue().intValue());
        // top() is read again for each click; the style popup is still the last window.
        top().findViewById(R.id.btn_night).performClick();
        assertEquals(ReadStyle.NIGHT, ReadSettings.getReadStyle());
        assertEquals(0x1E1E1E, app().getColorProfile().BackgroundOption.getValue().intValue());
        // Night mode also shows the mask over the top of the menu.
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_main_top_mask).getVisibility());
        // A second click on the night button leaves night mode, and the style and background must
        // be serene again, not some default day style.
        top().findViewById(R.id.btn_night).performClick();
        assertEquals(ReadStyle.SERENE, ReadSettings.getReadStyle());
        assertEquals(0xDCE6F0, app().getColorProfile().BackgroundOption.getValue().intValue());
    }

    @Test
    public void theFontPopupMakesTheTextBigger() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        // The size is read before the popup opens so the check is relative: one bigger click adds
        // 2, for example 20 becomes 22, in both the option and the popup's size label.
        int size = app().FontSizeOption.getValue();
        View font = item(a, 2);
        font.findViewById(R.id.read_font_bigger).performClick();
        assertEquals(size + 2, (int) app().FontSizeOption.getValue());
        assertEquals(String.valueOf(size + 2), ((TextView) font.findViewById(R.id.read_font_size)).getText().toString());
    }

    @Test
    public void readerSettingsTakeEffectOnTheScreen() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        View settings = item(a, 3);
        SeekBar light = (SeekBar) settings.findViewById(R.id.rv3_reader_light_seekbar);
        light.setProgress(80);
        // The change listener is called directly with fromUser true, as a user's drag reports it;
        // progress 80 is expected as window brightness 0.8.
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 80, true);
        assertEquals(0.8f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        settings.findViewById(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_none).performClick();
        // getAnimation is called by reflection on the animation manager; choosing none must set
        // Animation.none.
        assertEquals(Animation.none, ReflectionHelpers.callInstanceMethod(app().getBookReader().getAnimationManager(), "getAnimation"));
        // Volume keys are switched off first, so the volume-down press further down must leave the
        // chapter unchanged.
        settings.findViewById(R.id.reader_setting_volume_key_close).performClick();
        settings.findViewById(R.id.reader_setting_dialog_middle_screen_protect_1_min).performClick();
        // A one-minute screen protection keeps the screen on at first.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // 61 s of looper time, one minute plus a margin, must clear the keep-screen-on flag.
        idle(61000);
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle(300);
        assertEquals("1", chapterId());
        settings.findViewById(R.id.reader_setting_read_landscape).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Reopens the settings popup and switches volume keys on; the next volume-down press must
        // move reading into chapter "2", which is waited for rather than checked at once.
        item(a, 3).findViewById(R.id.reader_setting_volume_key_open).performClick();
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(waitFor(() -> "2".equals(chapterId())));
    }

    @Test
    public void autoFlipTurnsPagesByItselfUntilQuit() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        // Starts automatic page turning from the settings popup; 16 s of looper time run before
        // waiting for chapter "2".
        item(a, 3).findViewById(R.id.reader_setting_page_auto).performClick();
        idle(16000);
        assertTrue(waitFor(() -> "2".equals(chapterId())));
        // The menu is shown again so its quit button can be reached through top().
        a.toggleMenu();
        idle(300);
        top().findViewById(R.id.read_auto_quit).performClick();
        assertFalse(ReadSettings.isAutoRead());
        // 40 more seconds of looper time with reading still in chapter "2" show the turning
        // stopped on quit.
        idle(40000);
        assertEquals("2", chapterId());
    }

    @Test
    public void autoBuyIsSwitchedOnTheServer() throws Exception {
        ReadActivity a = open(book("10001", BookType.Type_IxneRen), null).get();
        // Waits for autoBuyNextFlag to become 1 before the settings are opened; the result of
        // waitFor is not asserted here.
        waitFor(() -> a.autoBuyNextFlag == 1);
        View settings = item(a, 3);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rv3_reader_setting_auto_buy_layout).getVisibility());
        ((CheckBox) settings.findViewById(R.id.rv3_reader_setting_auto_buy)).setChecked(true);
        // Checking the box must bring the flag to 0, and the server's own option for book 10001
        // must read 0 too, so the change reached the server and not only the screen.
        assertTrue(waitFor(() -> a.autoBuyNextFlag == 0));
        assertEquals(0, ReaderApi.getAutobuyOption("10001"));
    }

    @Test
    public void shareOffersThePlatformsAndHandsTheBookToTheShareSheet() throws Exception {
        // A messaging app on the device takes shared text.
        ComponentName messenger = new ComponentName("com.example.chat", "com.example.chat.Send");
        // Registers an activity for ACTION_SEND of plain text in the default category, so a
        // plain-text share intent resolves to a receiver on the shadow package manager.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(messenger, filter);
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        a.toggleMenu();
        idle(300);
        a.findViewById(R.id.btn_share).performClick();
        // The share dialog is not there at once; the test waits until the latest dialog exists and
        // holds the share button it clicks next.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_big_share_wchat) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_big_share_wchat).performClick();
        // started(a) takes the next intent the activity started; it must be a chooser wrapping a
        // send intent whose text carries the book's title as the server gives it.
        Intent share = started(a);
        assertNotNull(share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("长安夜雨"));
    }

    /** Reward and the bookmark toggle have no button in the menu layout; they are asked of its listener. */
    @Test
    public void theMenuListenerTogglesTheBookmarkAndOpensTheRewardPage() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        // The listener is read by reflection from the menu view's menuListener field.
        ReadMenuListener menu = ReflectionHelpers.getField(a.findViewById(R.id.read_main_menu), "menuListener");
        // The first call adds one bookmark on the current page and the second removes it; both are
        // waited for.
        menu.onBookmarkClick();
        assertTrue(waitFor(() -> app().getCurrentView().getBookmarksInCurPage().size() == 1));
        menu.onBookmarkClick();
        assertTrue(waitFor(() -> app().getCurrentView().getBookmarksInCurPage().isEmpty()));
        // The reward page opens in CommonWebActivity with extras that name the reward path for
        // book 10002.
        menu.onRewardClick();
        Intent web = started(a);
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains("/h5/book/reward?bookid=10002"));
    }

    @Test
    public void closingTheReaderWhileTheMenuSlidesAwayEndsCleanly() throws Exception {
        // The controller is kept so the lifecycle can be driven by hand.
        ActivityController<ReadActivity> c = open(book("10002", BookType.Type_IxneRen), null);
        c.get().toggleMenu();
        idle(300);
        // Starts hiding the menu; the activity is then destroyed at once, while the menu still
        // slides away.
        c.get().findViewById(R.id.dissmiss_view).performClick();
        c.pause().stop().destroy();
        // Runs the pending animation and messages after destroy; the test passes if none of them
        // throws.
        idle(300);
    }

    @Test
    public void dayStylesKeepTheUsersOwnBrightnessAndLeavingNightGivesItBack() throws Exception {
        // Set before the book opens, so the reader starts with the user's own brightness of 80,
        // which is window brightness 0.8.
        ReadSettings.setUseSystemBrightness(false);
        ReadSettings.setBrightness(80);
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        item(a, 1).findViewById(R.id.btn_serene).performClick();
        assertEquals(0.8f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(ReadSettings.isUseSystemBrightness());
        // Entering and leaving night mode must end with the system brightness switched on.
        top().findViewById(R.id.btn_night).performClick();
        top().findViewById(R.id.btn_night).performClick();
        assertTrue(ReadSettings.isUseSystemBrightness());
    }
}
