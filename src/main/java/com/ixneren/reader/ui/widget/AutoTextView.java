/*
 * Cycles ad titles in a single-line text ticker. Each new title slides in from below while the
 * previous one slides up and out, and a main-looper Handler posts message 1 every 3.5 seconds to
 * show the next. The AdBean being shown is kept as the view's tag, and a click hands that bean to
 * GeneralizeManager. setData replaces the list and restarts the cycle, pauseSwitching and
 * resumeSwitching stop and restart it, and leaving the window clears both the queue and the list.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.beans.AdBean;
import com.tortevio.txtmfdzs.res.AttrStyleables;

import java.util.ArrayList;
import java.util.List;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private TranslateAnimation inAnimation;
    private TranslateAnimation outAnimation;
    /**
     * Index of the next item to show, not the one on screen.
     */
    private int currentIndex;
    Handler switchHandler = null;// 这个是用Handler来实现自动切换
    private List<AdBean> items = new ArrayList<>();
    private Context context;

    private float textSize;

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.auto3d);
        // Reads the first attribute of the auto3d styleable as an integer, defaulting to 12.
        // makeView applies it in sp.
        textSize = a.getInteger(0, 12);
        a.recycle();
        this.context = context;
        // Must come after textSize and context are set, because setFactory inside it calls
        // makeView at once to create the switcher's two text views.
        initAnimations();

        currentIndex = 0;
        if (!items.isEmpty()) {
            setText(items.get(currentIndex).getTitle());
            currentIndex = (currentIndex + 1) % items.size();
        }

        switchHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && !items.isEmpty()) {
                    // Wrapping the index first keeps it in range if setData swapped in a shorter
                    // list. With one item nothing more is queued, so a single title stays put.
                    // With three items the titles go 0, 1, 2, 0 and so on.
                    currentIndex = currentIndex % items.size();
                    setText(items.get(currentIndex).getTitle());
                    setTag(items.get(currentIndex));
                    if (items.size() > 1) {
                        currentIndex = (currentIndex + 1) % items.size();
                        // Removing before sending keeps at most one switch queued from this path.
                        switchHandler.removeMessages(1);
                        switchHandler.sendEmptyMessageDelayed(1, 3500);
                    }
                }
            }
        };

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items, as after setData with an empty list or after detaching, a click
                // does nothing even though an old title may still be showing.
                if (!items.isEmpty()) {
                    AdBean adBean = (AdBean) getTag();
                    if (adBean != null) {
                        GeneralizeManager.getInstance().openGeneralize(AutoTextView.this.context, adBean, null);
                    }
                }
            }
        });

        if (items.size() > 1) {
            switchHandler.removeMessages(1);
            switchHandler.sendEmptyMessageDelayed(1, 3500);
        }
    }

    /**
     * Stops the pending switch and replaces the list. A null or empty list leaves the ticker
     * stopped, showing whatever text was last set. Otherwise the first title and its AdBean are
     * shown at once, currentIndex moves to 1, and the next switch is queued 3.5 seconds later.
     */
    public void setData(List<AdBean> data) {
        switchHandler.removeMessages(1);
        items.clear();
        if (data != null && !data.isEmpty()) {
            currentIndex = 0;
            boolean empty = items.isEmpty();
            items.addAll(data);
            if (empty) {
                setText(items.get(currentIndex).getTitle());
                setTag(items.get(currentIndex));
                currentIndex++;
            }
            switchHandler.removeMessages(1);
            switchHandler.sendEmptyMessageDelayed(1, 3500);
        }
    }

    public boolean hasData() {
        return items.size() > 0;
    }

    public void pauseSwitching() {
        switchHandler.removeMessages(1);
    }

    /**
     * Does not remove a pending message first, so calling it twice queues two switches.
     */
    public void resumeSwitching() {
        switchHandler.sendEmptyMessageDelayed(1, 3500);
    }


    private void initAnimations() {
        this.setFactory(this);//显示factory创建的View
        // The in animation moves from 100 px below to its place, and the out animation from its
        // place to 100 px above, each over 600 ms at a constant rate.
        this.inAnimation = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);//new出动画效果
        this.outAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -100.0f);
        this.inAnimation.setDuration(600);//设置动画时间
        this.inAnimation.setFillAfter(false);//执行完动画后的状态
        this.inAnimation.setInterpolator(new LinearInterpolator());
        this.outAnimation.setDuration(600);
        this.outAnimation.setFillAfter(false);
        this.outAnimation.setInterpolator(new LinearInterpolator());
        this.setInAnimation(this.inAnimation);
        this.setOutAnimation(this.outAnimation);
    }

    @Override
    public View makeView() {
        // Each of the two views the switcher alternates between is one gray line that ends in an
        // ellipsis when the text is too long.
        TextView t = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT
                , android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        t.setLayoutParams(params);
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);//垂直居中靠左
        t.setTextColor(Color.parseColor("#9e9e9e"));
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        t.setMaxLines(1);

        return t;
    }

    /**
     * Stops the switching and drops the items when the view leaves the window. The handler and the
     * text views stay, so a view that is attached again (a recycled list or pager page) takes
     * setData and the switching methods as before.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (switchHandler != null) {
            switchHandler.removeCallbacksAndMessages(null);
        }
        if (items != null) {
            items.clear();
        }
    }
}
