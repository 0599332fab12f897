package com.cysanor.common.activity;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.cysanor.common.CommonApp;
import com.cysanor.common.report.ReportManager;
import com.tortevio.txtmfdzs.R;

/**
 * Base screen: reports how long each visit lasted (record pft = class name, pfp "stay", msg =
 * seconds) and dims itself in night mode unless allowNightMode() says no.
 */
public class AnalyticsSupportedActivity extends FragmentActivity {

    private long resumedAt;
    private View nightMask;

    /** Whether this screen follows the app's night mode. */
    protected boolean allowNightMode() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime is monotonic, so changing the wall clock does not distort the reported
        // stay.
        resumedAt = SystemClock.elapsedRealtime();
        boolean night = allowNightMode() && CommonApp.getApp().isNightMode();
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // The mask is made once and kept; without the null check every resume would stack another
        // mask.
        if (night && nightMask == null) {
            nightMask = new View(this);
            nightMask.setBackgroundResource(R.color.common_night_mask);
            // It is added last to the decor view, so it draws over all of the content.
            decor.addView(nightMask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!night && nightMask != null) {
            decor.removeView(nightMask);
            nightMask = null;
        }
    }

    /** Drops the night dimming at once (the app has just switched to day). */
    protected void toLight() {
        if (nightMask != null) {
            ((ViewGroup) getWindow().getDecorView()).removeView(nightMask);
            nightMask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Integer division truncates: a 1.9 s visit is reported as "0".
        long seconds = (SystemClock.elapsedRealtime() - resumedAt) / 1000;
        ReportManager.report(getClass().getSimpleName(), "stay", null, String.valueOf(seconds));
    }
}
