/*
 * Checks the application's start-up work and GlobalApp.openUrl, which routes a URL opened from
 * outside according to what is running. With no activity alive, it launches an intent carrying the
 * URL as an extra, and the splash passes that on to IndexActivity as show_url. While a splash
 * started without a URL is up, nothing starts at once and the URL reaches IndexActivity as
 * show_url. With another screen running, the URL opens immediately in the matching screen.
 */
package com.ixneren.reader.ui.util;

import static com.ixneren.reader.ui.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cysanor.common.report.ProcessCheckLog;
import com.cysanor.common.report.StatReporter;
import com.ixneren.reader.ui.AppInfoActivity;
import com.ixneren.reader.ui.CommonWebActivity;
import com.ixneren.reader.ui.FlashActivity;
import com.ixneren.reader.ui.Host;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.SignInActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortevio.txtmfdzs.BookServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The process start, and a url opened from outside (push) while the app is dead, on its splash or running. */
@RunWith(RobolectricTestRunner.class)
public class GlobalAppTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    /**
     * The Robolectric application, already created by the runner before each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startSeedsTheCheckPointsOnlyWhenNoneAreStored() {
        assertTrue(ImageLoader.getInstance().isInited());
        StatReporter reporter = StatReporter.getInstance(app);
        List<ProcessCheckLog> logs = reporter.getLogs();
        // A fresh start seeds nine check-point logs, none of them marked.
        assertEquals(9, logs.size());
        for (ProcessCheckLog log : logs) {
            assertFalse(log.isExceLog());
        }

        reporter.report("4", "已请求");
        // Running onCreate a second time must keep the stored logs rather than seed new ones. The
        // count stays at 9, and the entry marked by the report, read at index 1, is still marked.
        app.onCreate();
        assertEquals(9, reporter.getLogs().size());
        assertTrue(reporter.getLogs().get(1).isExceLog());
    }

    @Test
    public void urlWhileDeadOrOnTheSplashOpensOnHomeAfterTheSplash() throws Exception {
        String url = rule.server.url() + "/h5/book/detail?bookid=10001";
        GlobalApp.getInstance().openUrl(url);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(url, launch.getStringExtra("url"));
        // FLAG_ACTIVITY_NEW_TASK is required because the launch comes from the application
        // context, not from an activity.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<FlashActivity> first = Robolectric.buildActivity(FlashActivity.class, launch).setup();
        assertEquals(url, started(IndexActivity.class).getStringExtra("show_url"));
        // The first splash is destroyed so that the next one runs on its own.
        first.pause().stop().destroy();

        Robolectric.buildActivity(FlashActivity.class).setup();
        GlobalApp.getInstance().openUrl(url + "0");
        // While this splash is showing, openUrl starts nothing directly; the URL reaches
        // IndexActivity as show_url instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(url + "0", started(IndexActivity.class).getStringExtra("show_url"));
    }

    @Test
    public void urlWhileRunningOpensAtOnce() {
        String page = rule.server.url() + "/h5/book/detail?bookid=10001";
        Robolectric.buildActivity(AppInfoActivity.class).setup();
        GlobalApp.getInstance().openUrl(page);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("start_url"));
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a splash opened over the running app does not hold the url back
        Robolectric.buildActivity(FlashActivity.class).setup();
        // Even with a splash opened over the running screen, a sign-in URL goes straight to
        // SignInActivity.
        GlobalApp.getInstance().openUrl(rule.server.url() + "/h5/signin");
        assertEquals(SignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
