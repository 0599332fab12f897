/*
 * Lets the user drag a header view and this scroll view's first child downward while the content
 * is at its top, then moves both back on release. Touch events go from onInterceptTouchEvent to
 * onTouchEvent, doTouchEvent and doActionMove, which shift the two views by rewriting their top
 * margins; on ACTION_UP rollBackAnimation restores the margins and plays 200 ms translate
 * animations. An OnTurnListener hears when a gesture starts, when the content reaches the header's
 * visible bottom, when a pull went far enough to turn, and when the gesture ends. Positions
 * captured on ACTION_DOWN and mContentRect, captured on the first pulled move, carry state between
 * events.
 */
package com.telrara.pullscrollview.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.tortevio.txtmfdzs.res.AttrStyleables;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * setHeader must be called before the first touch because ACTION_DOWN reads mHeader's top and
 * bottom; the first child must be a ZLAndroidWidget, and both views need the
 * FrameLayout.LayoutParams type that the bare LayoutParams name resolves to here.
 */
public class ReadPullScrollView extends ScrollView {
    /**
     * On release the header top must pass its ACTION_DOWN top by more than this for onTurn; the
     * header moves a quarter of the finger delta, so deltaY 400 gives exactly 100 and no turn,
     * while deltaY 404 gives 101.
     */
    private static final int TURN_DISTANCE = 100;
    /**
     * The content moves deltaY * 0.5 and the header deltaY * 0.25, so the content gains on the
     * header by a quarter of the drag.
     */
    private static final float SCROLL_RATIO = 0.5f;
    private int mHeaderHeight; // 头部高度
    private int mHeaderVisibleHeight; // 头部露出的高度
    private int mInitTop;      // 头部初始Top
    private int mCurrentTop;   // 记录当前Top
    private int mMaxHTop;
    private int mInitBottom;
    private int mCurrentBottom;
    private int mMaxCTop;
    private int mMaxHBottom;
    private int mMaxCBottom;
    private float mTouchDownY;
    private OnTurnListener mOnTurnListener;
    private boolean isMoving = false;
    /**
     * Set when scrolling reaches 0 and consumed by the next move, which restarts mTouchDownY there
     * so the pull is measured from where the top was reached rather than from the original touch.
     */
    private boolean isTop = false;
    private boolean mInPullScrollingState = false;

    private View mHeader;
    private ZLAndroidWidget mContentView;
    /**
     * Empty between pulls; filled on the first pulled move and emptied in rollBackAnimation, so
     * isNeedAnimation uses it as a pull-in-progress flag.
     */
    private Rect mContentRect = new Rect(); // 拉动之前的位置矩阵

    private enum State {
        UP, DOWN, NORMAL
    }

    /**
     * Chosen by the first nonzero delta at scroll top and kept for the rest of the gesture; it
     * returns to NORMAL only when scrollY is 0.
     */
    private State mState = State.NORMAL;

    private boolean mEnableTouch = false;
    private boolean mIsInScrollingState = false;
    /**
     * Limits onMoved2Max to one call per crossing; cleared once the content falls back under the
     * limit.
     */
    private boolean isFiredInDown = false;

    public ReadPullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        initResource(context, attrs);
    }

    public ReadPullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        initResource(context, attrs);
    }

    public ReadPullScrollView(Context context) {
        super(context);
        init(context, null);
        initResource(context, null);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void init(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setOverScrollMode(OVER_SCROLL_NEVER);
        initResource(context, attrs);
    }

    private void initResource(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, AttrStyleables.pull_scroll_view);
            if (array != null) {
                // A missing attribute gives -1; with a null AttributeSet both fields stay 0.
                mHeaderHeight = (int) array.getDimension(1, -1);
                mHeaderVisibleHeight = (int) array.getDimension(2, -1);
                array.recycle();
            }
        }
    }

    public void setHeader(View header) {
        mHeader = header;
    }

    public void setOnTurnListener(OnTurnListener onTurnListener) {
        mOnTurnListener = onTurnListener;
    }

    @Override
    protected void onFinishInflate() {
        // With no children mContentView stays null and onTouchEvent skips all pull handling.
        if (getChildCount() > 0)
            mContentView = (ZLAndroidWidget) getChildAt(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getScrollY() == 0) {
            isTop = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownY = e.getY();
            mCurrentTop = mInitTop = mHeader.getTop();
            mCurrentBottom = mInitBottom = mHeader.getBottom();
            mInPullScrollingState = false;
        }
        // False after every ACTION_DOWN and ACTION_UP, so children get the gesture unless
        // setPullScrollingState(true) is called mid-gesture, after which events come to
        // onTouchEvent.
        return mInPullScrollingState;
    }

    public void setPullScrollingState(boolean newState) {
        mInPullScrollingState = newState;
    }

    public boolean isPullScrollingState() {
        return mInPullScrollingState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mContentView != null) {
            doTouchEvent(e);
        }
        // While a downward pull moves the header the scroll view itself stays still; otherwise
        // it scrolls its content as usual.
        return mEnableTouch || super.onTouchEvent(e);
    }

    private void doTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                doActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // Only a pull that really moved the views is animated; its onScrollEnd then comes
                // from the animation listener, after the animation.
                if (isNeedAnimation()) {
                    rollBackAnimation();
                } else if (mOnTurnListener != null) {
                    mOnTurnListener.onScrollEnd();
                    mIsInScrollingState = false;
                }

                if (getScrollY() == 0) mState = State.NORMAL;
                isMoving = false;
                mEnableTouch = false;
                mInPullScrollingState = false;
                break;
        }
    }

    private void doActionMove(MotionEvent ev) {
        if (getScrollY() == 0) {
            mState = State.NORMAL;
            if (isTop) {
                isTop = false;
                mTouchDownY = ev.getY();
            }
        }
        if (!mIsInScrollingState) {
            mIsInScrollingState = true;
            // onScrollStart fires on the first move of a gesture; the flag is cleared only where
            // onScrollEnd is sent.
            if (mOnTurnListener != null) mOnTurnListener.onScrollStart();
        }
        float deltaY = ev.getY() - mTouchDownY;
        if (deltaY < 0 && mState == State.NORMAL) {
            mState = State.UP;
        } else if (deltaY > 0 && mState == State.NORMAL) {
            mState = State.DOWN;
        }
        if (mState == State.UP) {
            deltaY = deltaY < 0 ? deltaY : 0; // 上拉时不能出现大于0的滑动
            isMoving = false;
            mEnableTouch = false;
        } else if (mState == State.DOWN) {
            // The pull takes over once the finger has travelled at least the current scroll
            // offset: at scrollY 0 any positive delta does, at scrollY 30 it needs deltaY of 30 or
            // more.
            if (getScrollY() <= deltaY) {
                mEnableTouch = true;
                isMoving = true;
            }
            deltaY = deltaY < 0 ? 0 : deltaY; // 下拉时不能出现小于0的滑动
        }
        if (isMoving) {
            if (mContentRect.isEmpty()) {
                // Records the content's rest position once per pull; later moves offset from it.
                mContentRect.set(mContentView.getLeft(), mContentView.getTop(),
                        mContentView.getRight(), mContentView.getBottom());
            }
            float offset = deltaY * SCROLL_RATIO * 0.5f;
            // Updated on every pulled move even when the margins below are not applied, and
            // rollBackAnimation's onTurn test reads it.
            mCurrentTop = (int) (mInitTop + offset);
            mCurrentBottom = (int) (mInitBottom + offset);
            offset = deltaY * SCROLL_RATIO;
            // Example with header top 0, bottom 200, mHeaderVisibleHeight 100 and content top 0:
            // deltaY 400 gives header bottom 300, maxCTop 200 and newTop 200, so the margins
            // apply; deltaY 420 gives 305, 205 and 210, so they stay and onMoved2Max fires.
            int maxCTop = mCurrentBottom - mHeaderVisibleHeight;
            int newTop = (int) (mContentRect.top + offset);
            int newBottom = (int) (mContentRect.bottom + offset);
            if (newTop <= maxCTop) {
                isFiredInDown = false;
                LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
                params.topMargin = mCurrentTop;
                mHeader.setLayoutParams(params);

                params = (LayoutParams) mContentView.getLayoutParams();
                params.topMargin = newTop;
                mContentView.setLayoutParams(params);
            } else {
                if (!isFiredInDown && mOnTurnListener != null)
                    mOnTurnListener.onMoved2Max();
                isFiredInDown = true;
            }
        }
    }

    private void rollBackAnimation() {
        TranslateAnimation animationH = new TranslateAnimation(0, 0,
                Math.abs(mInitTop - mCurrentTop), 0);
        animationH.setDuration(200);
        mHeader.startAnimation(animationH);
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        params.topMargin = mInitTop;
        mHeader.setLayoutParams(params);

        TranslateAnimation animationB = new TranslateAnimation(0, 0, mContentView.getTop(),
                mContentRect.top);
        animationB.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mOnTurnListener != null) {
                    mIsInScrollingState = false;
                    mOnTurnListener.onScrollEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationB.setDuration(200);
        mContentView.startAnimation(animationB);
        params = (LayoutParams) mContentView.getLayoutParams();
        // The content's margin goes to 0, not to a saved value, and emptying mContentRect lets the
        // next pull capture a fresh rest position.
        params.topMargin = 0;
        mContentView.setLayoutParams(params);
        mContentRect.setEmpty();

        // Called at once, before the 200 ms animation ends, so onTurn comes before onScrollEnd.
        if (mCurrentTop > mInitTop + TURN_DISTANCE) { // 分页
            if (mOnTurnListener != null) {
                mOnTurnListener.onTurn();
            }
        }
    }

    private boolean isNeedAnimation() {
        return !mContentRect.isEmpty() && isMoving;
    }

    /**
     * Per gesture: onScrollStart on the first move, onMoved2Max at most once per crossing of the
     * limit, onTurn on a far enough release, and onScrollEnd last.
     */
    public interface OnTurnListener {
        void onTurn();
        void onScrollStart();
        void onMoved2Max();
        void onScrollEnd();
    }
}
