package com.telrara.pullscrollview.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cysanor.push.TestApp;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReadPullScrollViewTest {
    private int turns, starts;

    /** Pulls the page down by distance px and lets go. */
    private void pull(int distance) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View header = new View(activity);
        root.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        ReadPullScrollView scroll = new ReadPullScrollView(activity);
        ZLAndroidWidget page = new ZLAndroidWidget(activity);
        page.getAnimationManager().setSize(480, 700);
        scroll.addView(page);
        scroll.onFinishInflate();
        root.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 700));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        scroll.setHeader(header);
        scroll.setOnTurnListener(new ReadPullScrollView.OnTurnListener() {
            @Override
            public void onTurn() {
                turns++;
            }

            @Override
            public void onScrollStart() {
                starts++;
            }

            @Override
            public void onMoved2Max() {
            }

            @Override
            public void onScrollEnd() {
            }
        });
        long t = SystemClock.uptimeMillis();
        scroll.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 150; y <= 100 + distance; y += 50) {
            scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 100 + distance, 0));
    }

    @Test
    public void aLongPullTurnsTheBookmarkAndAShortOneDoesNot() {
        pull(600);
        assertEquals(1, starts);
        assertEquals(1, turns);
        pull(200);
        assertEquals(1, turns);
    }
}
