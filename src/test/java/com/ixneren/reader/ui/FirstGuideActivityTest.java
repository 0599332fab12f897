/*
 * Walks the three-page first-run guide. guideOnLastPage checks that a drag ending on the first
 * page starts nothing, then jumps to the last page. From there, either a tap on a page or another
 * drag-then-idle is expected to start IndexActivity and finish the guide.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstGuideActivityTest {

    private static FirstGuideActivity guideOnLastPage() {
        FirstGuideActivity guide = Robolectric.buildActivity(FirstGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vPager);
        assertEquals(3, pager.getAdapter().getCount());
        // a drag that ends before the last page stays in the guide
        guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Index 2 is the last of the three pages; false skips the scroll animation, and idling the
        // looper lets the page change settle.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    private static void opensHome(FirstGuideActivity guide) {
        assertEquals(IndexActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tappingTheLastPageOpensHome() {
        FirstGuideActivity guide = guideOnLastPage();
        ViewPager pager = guide.findViewById(R.id.vPager);
        // Clicks every child page that has a click listener; the pager may hold several, and the
        // expected result is still a single home start.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        opensHome(guide);
    }

    @Test
    public void pullingPastTheLastPageOpensHome() {
        FirstGuideActivity guide = guideOnLastPage();
        // The same drag-then-idle pair that started nothing on the first page now counts as
        // pulling past the last one.
        guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        opensHome(guide);
    }
}
