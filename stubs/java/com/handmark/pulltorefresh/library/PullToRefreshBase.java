// Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical container with a header
// above the refreshable view (the view given as this container's child in the layout). Pulling
// down while that view is at its top and letting go past the threshold, or setRefreshing(), shows
// the header and calls the refresh listener; onRefreshComplete() hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final LinearLayout header;
    private final ProgressBar progress;
    private final TextView hint;
    private final int touchSlop;
    private final int threshold;
    private T refreshableView;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean showIndicator = true;
    private boolean pulling;
    private float downY;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hint = new TextView(context);
        hint.setTextColor(0xff555555);
        header.addView(progress);
        header.addView(hint);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the view given as this container's child in the layout (index 1, after the header
        // added in the constructor). In the library, each subclass creates its refreshable view
        // itself in createRefreshableView.
        refreshableView = (T) getChildAt(1);
        LayoutParams lp = (LayoutParams) refreshableView.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Whether the hint text shows while pulling. */
    public void setShowIndicator(boolean show) {
        showIndicator = show;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        showHeader(true, "正在刷新...");
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    private void showHeader(boolean busy, String text) {
        progress.setVisibility(busy ? VISIBLE : GONE);
        hint.setText(text);
        hint.setVisibility(busy || showIndicator ? VISIBLE : GONE);
        header.setVisibility(VISIBLE);
    }

    private boolean atTop() {
        return refreshableView != null && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling
                && ev.getY() - downY > touchSlop && atTop()) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return false;
        }
        // Compares the raw finger travel with a fixed 60 dp. The library instead divides the pull
        // by a friction of 2 and compares it with the header's size, moving the header with the
        // finger.
        boolean past = ev.getY() - downY > threshold;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showHeader(false, past ? "松开刷新" : "下拉刷新");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                header.setVisibility(GONE);
                if (past && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
