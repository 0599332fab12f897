/*
 * Builds its layout in code: a 44 dp row of equal-width tab titles, a 2 dp cursor one tab wide,
 * and a ViewPager that fills the rest. The pager's scroll callbacks slide the cursor, and its
 * selection callback drives select(). select() hides the old page, shows the new one and recolours
 * the titles. While attached to a window, the view listens on MessageCenter and passes every
 * message to all pages.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanor.common.utils.MessageCenter;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles with a sliding cursor above a ViewPager of TabPages.
 */
public class TabIndicateViewPage extends LinearLayout {

    private final LinearLayout tabs;
    private final View cursor;
    private final ViewPager pager;
    private final List<TabPage> pages = new ArrayList<TabPage>();
    private int cursorWidth;
    /**
     * Index of the page shown. It is -1 until a page is selected, which lets select(0) run after
     * each setViews.
     */
    private int current = -1;

    /**
     * Built on the main looper, so pages get messages on the UI thread whatever thread sent them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (TabPage page : pages) {
                page.handleMessage(msg);
            }
        }
    };

    public TabIndicateViewPage(Context context) {
        this(context, null);
    }

    public TabIndicateViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density)));
        cursor = new View(context);
        cursor.setBackgroundResource(R.color.common_accent);
        addView(cursor, new LayoutParams(0, (int) (2 * density)));
        pager = new ViewPager(context);
        // Gives the pager a unique id, because views without an id have no saved state restored.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Slides the cursor along with the drag: with 360 px tabs, halfway from page 1 to
                // page 2 gives (1 + 0.5) * 360 = 540 px.
                cursor.setTranslationX((position + offset) * cursor.getLayoutParams().width);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setViews(List<? extends TabPage> views) {
        pages.clear();
        pages.addAll(views);
        tabs.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(pages.get(i).getTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onPageSelected then runs select(), which ignores the tab already shown. The
                    // click is reported either way.
                    pages.get(index).reportClick();
                    pager.setCurrentItem(index);
                }
            });
            tabs.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        current = -1;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page hands over its own content view, which the pager adds and removes as
                // the page comes into and goes out of range.
                View view = pages.get(position).getContentView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Reapplies the last width given, or the screen width the first time, so the cursor fits
        // the new tab count: 1080 px over 3 pages gives 360 px.
        setCursorWidth(cursorWidth > 0 ? cursorWidth : getResources().getDisplayMetrics().widthPixels);
        if (!pages.isEmpty()) {
            select(0);
        }
    }

    /** The page shown, or null. */
    public TabPage getCurrView() {
        return current >= 0 && current < pages.size() ? pages.get(current) : null;
    }

    /** The width the tabs share; the cursor is one tab wide. */
    public void setCursorWidth(int width) {
        cursorWidth = width;
        int tabWidth = pages.isEmpty() ? 0 : width / pages.size();
        if (cursor.getLayoutParams().width != tabWidth) {
            cursor.getLayoutParams().width = tabWidth;
            cursor.requestLayout();
        }
        // Keeps the cursor under the current tab, or under the first tab when none is selected
        // yet.
        cursor.setTranslationX(Math.max(current, 0) * tabWidth);
    }

    private void select(int position) {
        if (position == current) {
            return;
        }
        TabPage old = getCurrView();
        if (old != null) {
            old.onHide();
        }
        current = position;
        // The tab views are the TextViews that setViews added, one per page in order. The selected
        // one gets the accent colour.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.common_accent : R.color.common_text_dark));
        }
        pages.get(position).onShow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MessageCenter.register(handler);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops MessageCenter's static list from holding this view's
        // handler after the view leaves the window.
        MessageCenter.unregister(handler);
        super.onDetachedFromWindow();
    }
}
