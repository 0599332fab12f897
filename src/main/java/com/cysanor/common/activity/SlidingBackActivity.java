/*
 * Wraps each content view in a shared frame with a title bar and routes the bar's three buttons to
 * back handling or to overridable hooks. The bar's text follows the activity title through
 * onTitleChanged. Touches are examined before any child view sees them. A press that starts within
 * 24dp of the left edge and lifts more than a third of the window width further right finishes the
 * screen with a slide-out animation.
 */
package com.cysanor.common.activity;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortevio.txtmfdzs.R;

/**
 * A screen under a title bar (back, title, two right buttons) that closes when swiped to the
 * right from its left edge.
 */
public class SlidingBackActivity extends LoadingActivity {

    private TextView titleView;
    /**
     * X of the press that may become a swipe-back, or -1 when the current press does not qualify.
     */
    private float downX = -1;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent so that the View overload can place it inside the frame.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // The frame layout holds the title bar and the container the screen's own view is added
        // to; the frame, not the view, becomes the real content.
        View frame = LayoutInflater.from(this).inflate(R.layout.activity_sliding_back_common, null);
        ((ViewGroup) frame.findViewById(R.id.common_sliding_content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = (TextView) frame.findViewById(R.id.common_sliding_title);
        titleView.setText(getTitle());
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than back and the first right button counts as the second button;
                // only those three buttons get this listener.
                if (v.getId() == R.id.common_sliding_back) {
                    onBackPressed();
                } else if (v.getId() == R.id.common_sliding_right1) {
                    onTitleRightBtn1Clicked();
                } else {
                    onTitleRightBtn2Clicked();
                }
            }
        };
        frame.findViewById(R.id.common_sliding_back).setOnClickListener(clicks);
        frame.findViewById(R.id.common_sliding_right1).setOnClickListener(clicks);
        frame.findViewById(R.id.common_sliding_right2).setOnClickListener(clicks);
        super.setContentView(frame);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Null until setContentView has built the frame; a title change before that only reaches
        // super.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Whether the swipe-back gesture is off for now. */
    protected boolean isSlideBackDisabled() {
        return false;
    }

    /** The first right button of the title bar ("书架"). */
    protected void onTitleRightBtn1Clicked() {
    }

    /** The second right button of the title bar ("搜索"). */
    protected void onTitleRightBtn2Clicked() {
    }

    /** Closes the screen, sliding it out to the right when animate is set. */
    public void finishSelf(boolean animate) {
        finish();
        if (animate) {
            overridePendingTransition(0, R.anim.slide_out_right_common);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Edge zone in pixels, 24dp scaled by density: for example, 72 px at density 3.0.
        float edge = 24 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the edge zone, with the gesture enabled, is remembered; any
                // other press resets to -1.
                downX = ev.getX() <= edge && !isSlideBackDisabled() ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Travel must exceed a third of the window width: for example, more than 360 px on
                // a 1080 px window. The UP is then consumed and never reaches the children.
                if (downX >= 0 && ev.getX() - downX > getWindow().getDecorView().getWidth() / 3f) {
                    downX = -1;
                    finishSelf(true);
                    return true;
                }
                // Reset after every other UP so the next gesture starts fresh.
                downX = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
