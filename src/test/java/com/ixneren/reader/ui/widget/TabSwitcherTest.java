/*
 * Links TabSwitcher to a ViewPager and records each switch the listener reports, as tab title,
 * index and whether it came from the page. Taps on the switcher move the pager, and paging moves
 * the switcher. A repeat tap on the selected tab after a fresh measure reports nothing. Without a
 * pager, a drag that starts on the selected tab and ends on another still switches when the finger
 * lifts.
 */
package com.ixneren.reader.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixneren.readerapi.beans.entity.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabSwitcherTest {

    /**
     * Sends a down and an up at the same x and y=10, 50 ms apart with a shared down time, so the
     * switcher sees a single tap with no movement.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void tapsAndSwipesKeepTabAndPageTogetherAcrossRelayouts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ViewPager pager = new ViewPager(activity);
        // Three blank pages, one per tab, where each page view is its own key object.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        TabSwitcher switcher = new TabSwitcher(activity);
        switcher.setTitles(new Tab("新手", false), new Tab("日常", false), new Tab("成就", false));
        switcher.setViewPager(pager);
        final List<String> switches = new ArrayList<>();
        // Each entry is the title, index and fromPage joined together, such as "日常1false".
        switcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
            @Override
            public void onTabSwitch(String tab, int index, boolean fromPage) {
                switches.add(tab + index + fromPage);
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(switcher, new LinearLayout.LayoutParams(300, 60));
        root.addView(pager, new LinearLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        // Explicit measure and layout give the 300 px wide switcher real bounds; the test expects
        // x=150 to hit the second tab and x=250 the third.
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 400);

        tap(switcher, 150);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // The tap is reported with fromPage false and the pager change with fromPage true, each
        // once.
        assertEquals("[日常1false, 成就2true]", switches.toString());

        // Measuring again without layout is the relayout case; the tap after it must still find
        // the third tab, already selected, and report nothing new.
        switcher.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        tap(switcher, 250);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, switches.size());
    }

    @Test
    public void dragFromTheSelectedTabWithNoPagerLinkedStillSwitchesOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabSwitcher switcher = new TabSwitcher(activity);
        switcher.setTitles(new Tab("新手", false), new Tab("日常", false), new Tab("成就", false));
        activity.setContentView(switcher, new ViewGroup.LayoutParams(300, 60));
        switcher.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        switcher.layout(0, 0, 300, 60);
        final List<Integer> switches = new ArrayList<>();
        switcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
            @Override
            public void onTabSwitch(String tab, int index, boolean fromPage) {
                switches.add(index);
            }
        });
        long t = SystemClock.uptimeMillis();
        // Down on the first tab, selected by default, then a move to the second and the release
        // there.
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, 10, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 10, 0));
        // Only the release switches, once, to index 1.
        assertEquals("[1]", switches.toString());
    }
}
