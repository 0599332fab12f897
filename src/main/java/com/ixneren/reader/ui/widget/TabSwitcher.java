/*
 * Draws a row of equal-width tabs, each title centred in its cell, with an indicator bar under the
 * selected cell and an optional red dot beside any title. It can be linked to a ViewPager so that
 * both stay in step. A tap, a drag across the tabs or a page change all end in setTabItem, which
 * moves selectedIndex, tells the listener and repositions the indicator. onMeasure computes
 * tabWidth from the view width and the title count, and both the indicator and touch mapping rely
 * on that value. pageChanged records whether the latest switch came from the pager or from a
 * touch.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.readerapi.beans.entity.Tab;
import com.tortevio.txtmfdzs.res.AttrStyleables;

public class TabSwitcher extends View implements ViewPager.OnPageChangeListener {

    private static final String TAG = TabSwitcher.class.getSimpleName();
    private final int defaultIndicatorColor = Color.parseColor("#000fff");
    private final int defaultTextColor = Color.parseColor("#000fff");
    /**
     * Marks that no tab has been chosen yet; the first measure outside edit mode replaces it with
     * 0.
     */
    private final int unsetIndex = -1;
    private Rect tabRect;
    private RectF bounds;
    private Rect textBounds;
    private int scriptWeight;//指示器高度
    private int indicatorColor;//指示器颜色
    private int indicatorLeft;//指示器左边位置
    private int indicatorTop;//指示器顶部位置
    private int selectedIndex = unsetIndex;
    private int textColor;//文字颜色
    private Paint indicatorPaint, textPaint, redDotPaint;
    private Tab[] titles;
    private float titleSize;
    /**
     * Width of one cell in pixels, using integer division in onMeasure, e.g. 1080 / 4 titles =
     * 270; it stays 0 until a measure happens with titles set.
     */
    private int tabWidth;
    /**
     * Set on ACTION_DOWN and cleared on any other action, so ACTION_UP switches tabs only when it
     * ends a press this view saw begin.
     */
    private boolean tabPressed = false;
    private boolean pressedOnSelected = false;
    private OnTabSwitchListener onTabSwitchListener;
    private ViewPager viewPager;
    private float circleRadius;

    //ViewPager滚动状态
    private int scrollState;

    //由ViewPager翻页导致选中项变化
    private boolean pageChanged;

    public void setOnTabSwitchListener(OnTabSwitchListener onTabSwitchListener) {
        this.onTabSwitchListener = onTabSwitchListener;
    }

    public TabSwitcher(Context context) {
        this(context, null);
    }

    public TabSwitcher(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();

        // Styleable indices 0, 1, 3, 4 and 5 feed the indicator colour, text colour, indicator
        // height, title size and dot radius setters in that order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrStyleables.TabSwitcher);

        try {
            setIndicatorColor(typedArray.getColor(0, defaultIndicatorColor));
            setTextColor(typedArray.getColor(1, defaultTextColor));
            setScriptWeight(typedArray.getDimensionPixelOffset(3, 3));
            // A title size of 0 here makes onMeasure derive the size from the view height.
            setTitleSize(typedArray.getDimension(4, 0));
            setCircleRadius(typedArray.getDimension(5, 3f));
        } finally {
            typedArray.recycle();
        }
    }

    public Tab[] getTitles() {
        return titles;
    }

    /**
     * 设置滑块颜色。
     *
     * @param color 颜色值。
     */
    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        indicatorPaint.setColor(indicatorColor);
        postInvalidate();
    }

    public void setTabRedDot(int index, boolean show) {
        // An index past the end is ignored, but titles must already be set.
        if (index < titles.length) {
            titles[index].showRedDot = show;
            postInvalidate();
        }
    }

    /**
     * 设置文字颜色。
     *
     * @param color 颜色值。
     */
    public void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(textColor);
        postInvalidate();
    }

    /**
     * 设置文字。
     *
     * @param titles 文字数组。
     */
    public void setTitles(Tab... titles) {
        // The array is kept as given, so setTabRedDot changes these same Tab objects;
        // requestLayout makes onMeasure recompute tabWidth for the new count.
        this.titles = titles;
        requestLayout();
        postInvalidate();
    }

    /**
     * 设置滑块高度。
     *
     * @param scriptWeight 高度。
     */
    public void setScriptWeight(int scriptWeight) {
        this.scriptWeight = scriptWeight;
        postInvalidate();
    }

    /**
     * 设置标题大小。
     *
     * @param titleSize 大小。
     */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        textPaint.setTextSize(titleSize);
        postInvalidate();
    }

    /**
     * 设置当前选中的项。
     *
     * @param index 索引，从0开始。
     */
    public void setTabItem(int index) {
        Log.i(TAG, "setTabItem = " + index);
        // Rejects out-of-range indices, a missing or empty title array and re-selection of the
        // current tab. Because selectedIndex is assigned before the pager is moved, the
        // onPageSelected callback that setCurrentItem triggers comes back with the same index and
        // stops here.
        if (index >= 0 && titles != null && index < titles.length && titles.length != 0 && index != selectedIndex) {
            // The guard already keeps index in range, so this yields index itself, e.g. min(2, 4)
            // = 2 for four titles.
            selectedIndex = Math.max(0, Math.min(index, titles.length));
            if (onTabSwitchListener != null) {
                // The third argument is true when a pager page change led here and false when a
                // touch did.
                onTabSwitchListener.onTabSwitch(titles[selectedIndex].title, selectedIndex, pageChanged);
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(index, true);
                viewPager.getAdapter().notifyDataSetChanged();
            }
            updateIndicator(selectedIndex);
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        bounds = new RectF();
        tabRect = new Rect();
        textBounds = new Rect();
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG) {{
            setStyle(Style.FILL);
        }};

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG) {{
            setTextAlign(Paint.Align.CENTER);
        }};

        redDotPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG) {{
            setStyle(Style.FILL);
        }};
        // The dot colour comes from the system resources rather than from attributes, so it does
        // not follow the view's styling.
        redDotPaint.setColor(Resources.getSystem().getColor(android.R.color.holo_red_light));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the measure mode, so wrap_content gets the full
        // available space.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        bounds.set(0, 0, width, height);

        if (titles != null && titles.length > 0) {
            tabWidth = width / titles.length;
        }
        if ((int) titleSize == 0) {
            // For example, height 120 with an indicator of 3 gives 117 × 0.35 = 40.95 px; this
            // runs only while the size truncates to 0.
            setTitleSize((height - scriptWeight) * 0.35f);
        }

        // The first measure selects the first tab; later ones keep the selection.
        if (!isInEditMode()) {
            if (selectedIndex == unsetIndex) selectedIndex = 0;
            updateIndicator(selectedIndex);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (titles == null || titles.length == 0) {
            return;
        }


        // The bar spans one cell width and sits in the bottom scriptWeight pixels, as placed by
        // updateIndicator.
        tabRect.set(indicatorLeft, indicatorTop, indicatorLeft + tabWidth, indicatorTop + scriptWeight);
        canvas.drawRect(tabRect, indicatorPaint);

        for (int i = 0; i < titles.length; i++) {
            Tab tab = titles[i];
            textPaint.getTextBounds(tab.title, 0, tab.title.length(), textBounds);
            float left = tabWidth * i;

            float tabHalf = tabWidth * 0.5f;
            float x = left + tabHalf;
            // Centres the text in the area above the indicator: with height 120, indicator 3, text
            // bounds height 30 and bottom 6, y = 58.5 + 15 − 6 = 67.5.
            float y = (bounds.height() - scriptWeight) * 0.5f + textBounds.height() * 0.5f - textBounds.bottom;
            if (tab.showRedDot) {
                // The dot sits 5 px past the right edge of the centred title, about one text
                // height above the baseline.
                canvas.drawCircle(textBounds.width() * 0.5f + x + 5f, y - textBounds.height(), circleRadius, redDotPaint);
            }
            // The shared paint's colour is reset for every title, so the selected title uses the
            // indicator colour and the rest use textColor.
            textPaint.setColor(selectedIndex == i ? indicatorColor : textColor);
            canvas.drawText(tab.title, x, y, textPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the pager is dragging or settling, touches are still consumed but change nothing.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (pressedOnSelected && viewPager != null) {
                        // A press that began on the already selected tab drags the pager along
                        // with the finger, mapping x to a cell index; with no pager linked the
                        // move is only consumed.
                        viewPager.setCurrentItem((int) (event.getX() / tabWidth), true);
                        viewPager.getAdapter().notifyDataSetChanged();
                    } else if (tabPressed) {
                        // Leaves the switch and keeps the press state, so a later ACTION_UP can
                        // still pick the tab under the finger.
                        break;
                    }
                    return true;
                case MotionEvent.ACTION_DOWN:
                    tabPressed = true;
                    // pressedOnSelected means the press started on the selected tab, which turns later
                    // moves into drag-to-switch.
                    pressedOnSelected = (int) (event.getX() / tabWidth) == selectedIndex;
                    break;
                case MotionEvent.ACTION_UP:
                    if (tabPressed) {
                        // Marks the coming switch as touch-driven before setTabItem reports it.
                        pageChanged = false;
                        // The cell is found by x / tabWidth, e.g. x 600 with tabWidth 270 gives 2;
                        // a touch past the last cell gives titles.length, which setTabItem
                        // ignores.
                        setTabItem((int) (event.getX() / tabWidth));
                    }
                    // falls through to reset the touch state
                default:
                    pressedOnSelected = false;
                    tabPressed = false;
                    return true;
            }
        }
        return true;
    }


    private void updateIndicator(int index) {
        indicatorLeft = tabWidth * index;
        // Places the bar at the bottom of the bounds recorded in onMeasure.
        indicatorTop = (int) (bounds.bottom - scriptWeight);
        postInvalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null) {
            // Each call registers this view once more, and earlier pagers are not unregistered.
            viewPager.addOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Set before setTabItem so the listener sees fromPage as true; it stays true until the
        // next tap sets it false.
        pageChanged = true;
        setTabItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
        postInvalidate();
    }

    public interface OnTabSwitchListener {
        /**
         * Receives the selected tab's title, its index and whether a pager page change caused the
         * switch.
         */
        void onTabSwitch(String tab, int index, boolean fromPage);
    }
}
