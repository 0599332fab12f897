/*
 * Drives ReadPullScrollView with touch gestures built in a Robolectric activity. One helper places
 * the view under a fixed header with content of a chosen height. Another turns a list of y
 * positions into one gesture. The tests check that tall content scrolls and that the turn listener
 * hears a scroll start for every gesture.
 */
package com.telrara.pullscrollview.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader's scroll view: its own scrolling, and the start and end of each gesture. */
@RunWith(RobolectricTestRunner.class)
public class ReadPullScrollViewTest {

    /**
     * The page is a 40 px header above a 400 px scroll view, 440 px in all. It is measured and
     * laid out by hand at exactly that size, so the view has its bounds and scroll range before
     * the first event.
     */
    private static ReadPullScrollView scrollView(Activity activity, View content, int contentHeight) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        View header = new View(activity);
        page.addView(header, new LinearLayout.LayoutParams(300, 40));
        ReadPullScrollView view = new ReadPullScrollView(activity);
        content.setMinimumHeight(contentHeight);
        view.addView(content, new FrameLayout.LayoutParams(300, contentHeight));
        view.setHeader(header);
        page.addView(view, new LinearLayout.LayoutParams(300, 400));
        activity.setContentView(page);
        page.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 300, 440);
        return view;
    }

    /**
     * The first y becomes ACTION_DOWN, the last ACTION_UP, and each one between a MOVE, 20 ms
     * apart at x 150. For example, 300, 250, 200, 200 is a down, two moves up by 50 px, and a lift
     * at 200. Each event also goes to onTouchEvent whatever onInterceptTouchEvent returns.
     */
    private static void drag(ReadPullScrollView view, boolean dispatch, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 150, ys[i], 0);
            if (dispatch) {
                view.dispatchTouchEvent(e);
            } else {
                // as the window hands a gesture to the scroll view itself: first asked to intercept
                view.onInterceptTouchEvent(e);
                view.onTouchEvent(e);
            }
        }
    }

    @Test
    public void aDragUpScrollsContentTallerThanTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadPullScrollView view = scrollView(activity, new View(activity), 1200);
        // Content of 1200 px in a 400 px view leaves 800 px to scroll, and the finger climbs 250
        // px. The final 100 is repeated so the lift comes after the last move.
        drag(view, true, 350, 300, 250, 200, 150, 100, 100);
        assertTrue(view.getScrollY() > 0);
    }

    @Test
    public void eachGestureThatEndsWithoutAPullStartsAScrollAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The content is exactly as tall as the view, so there is nothing to scroll.
        ReadPullScrollView view = scrollView(activity, new ZLAndroidWidget(activity), 400);
        // Called by hand because Android only calls onFinishInflate when a view is inflated, and
        // this one was built in code.
        view.onFinishInflate();
        final int[] starts = new int[1];
        view.setOnTurnListener(new ReadPullScrollView.OnTurnListener() {
            public void onTurn() {
            }

            public void onScrollStart() {
                starts[0]++;
            }

            public void onMoved2Max() {
            }

            public void onScrollEnd() {
            }
        });
        // Two identical 100 px upward drags that end without a pull. The count reaches 2 only if
        // the first gesture's end lets the second report its own scroll start.
        drag(view, false, 300, 250, 200, 200);
        drag(view, false, 300, 250, 200, 200);
        assertEquals(2, starts[0]);
    }
}
