/*
 * Checks that the notice scroller, once removed from its parent and added back, shows new notices
 * at once and still moves on to the next one over time.
 */
package com.ixneren.reader.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cysanor.common.utils.JsonUtil;
import com.ixneren.generalize.beans.AdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The header's one-line notice scroller. */
@RunWith(RobolectricTestRunner.class)
public class AutoTextViewTest {

    /**
     * Builds a notice from lenient JSON; the title is pasted between single quotes, so it must not
     * contain a single quote.
     */
    private static AdBean notice(String title) {
        return JsonUtil.fromJson("{provider:'DM',nativeAd:true,genType:4,title:'" + title + "'}", AdBean.class);
    }

    @Test
    public void aScrollerAttachedAgainTakesNewNoticesAndKeepsSwitching() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        AutoTextView view = new AutoTextView(activity);
        page.addView(view);
        view.setData(Arrays.asList(notice("旧公告")));
        page.removeView(view);
        // Detaching and reattaching is the case under test: notices set after it must still be
        // shown and switched.
        page.addView(view);

        view.setData(Arrays.asList(notice("新书上架"), notice("签到有礼")));
        assertEquals("新书上架", ((AdBean) view.getTag()).getTitle());
        // The test expects 3.5 s of main-looper time to be enough for one switch to the second
        // notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("签到有礼", ((AdBean) view.getTag()).getTitle());
    }
}
