// Stand-in for the SlidingMenu library's SlidingMenu: a view holding the content (above) and a
// menu (behind). Showing the menu slides the content aside, leaving behindOffset of it in view;
// a horizontal drag (when sliding is enabled, as the touch modes allow) opens or closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private View content;
    private int mode = LEFT;
    private int behindOffset;
    private int rightMenuOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private boolean fadeEnabled = true;
    private boolean menuShowing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOffset;
    private ValueAnimator animator;
    private OnOpenListener openListener;
    private OnClosedListener closedListener;
    private OnStartScrolledListener scrollListener;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /**
     * Told of every move: state 1 = dragged, 2 = settling; percent runs from 0 (content) to -1
     * (menu); position is the nearer page; direction is true while the user drags.
     */
    public interface OnStartScrolledListener {
        void onStartScroll(int state, float percent, int position, boolean direction);

        /** Position 0 = menu, 1 = content. */
        void onPageSelected(int position);
    }

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
    }

    public void setContent(View view) {
        above.removeAllViews();
        content = view;
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return content;
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike the SlidingMenu library, where RIGHT puts the menu on the right-hand side, this stub
     * stores the mode but never reads it, so the content always slides right to uncover a menu on
     * the left.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        ((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
        behind.requestLayout();
    }

    public void setRightMenuOffset(int offset) {
        rightMenuOffset = offset;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        touchModeBehind = touchMode;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setStartScrollListener(OnStartScrolledListener listener) {
        scrollListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** This menu has no secondary (right) menu, so it is never showing. */
    public boolean isSecondaryMenuShowing() {
        return false;
    }

    /** With no secondary menu, as in LEFT mode, this shows the content. */
    public void showSecondaryMenu() {
        showContent();
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        moveTo(true, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        moveTo(false, animate);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        moveTo(!menuShowing, animate);
    }

    private int openOffset() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    private void moveTo(final boolean open, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        boolean changed = open != menuShowing;
        menuShowing = open;
        float target = open ? openOffset() : 0;
        if (animate && getWidth() > 0) {
            animator = ValueAnimator.ofFloat(above.getTranslationX(), target).setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    setOffset((Float) a.getAnimatedValue(), 2);
                }
            });
            animator.start();
        } else {
            setOffset(target, 2);
        }
        if (scrollListener != null) {
            scrollListener.onPageSelected(open ? 0 : 1);
        }
        if (changed && open && openListener != null) {
            openListener.onOpen();
        } else if (changed && !open && closedListener != null) {
            closedListener.onClosed();
        }
    }

    private void setOffset(float offset, int state) {
        above.setTranslationX(offset);
        float fraction = openOffset() == 0 ? (menuShowing ? 1 : 0) : offset / openOffset();
        behind.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
        behind.setAlpha(fadeEnabled ? 0.3f + 0.7f * fraction : 1f);
        if (scrollListener != null) {
            scrollListener.onStartScroll(state, -fraction, fraction >= 0.5f ? 0 : 1, state == 1);
        }
    }

    private boolean canDrag(float dx) {
        if (menuShowing) {
            return dx < 0 && touchModeBehind != TOUCHMODE_NONE;
        }
        // In margin mode a drag counts only if it starts within three touch slops of the left
        // edge; this width is fixed here, whereas the library lets setTouchmodeMarginThreshold set
        // the margin.
        return dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN
                || (touchModeAbove == TOUCHMODE_MARGIN && downX < 3 * touchSlop));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = above.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && canDrag(dx)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                }
                if (dragging) {
                    setOffset(Math.max(0, Math.min(openOffset(), downOffset + ev.getX() - downX)), 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveTo(above.getTranslationX() > openOffset() / 2f, true);
                }
                return true;
            default:
                return true;
        }
    }
}
