package com.tortevio.txtmfdzs.res;

import com.tortevio.txtmfdzs.R;

/** The styleable attribute arrays (res/values/attrs.xml) that the custom widgets read by index. */
public class AttrStyleables {
    /**
     * Each field holds the same array object as its R.styleable entry, not a copy.
     */
    public static final int[] pull_scroll_view = R.styleable.pull_scroll_view;
    public static final int[] auto3d = R.styleable.auto3d;
    public static final int[] GeneralizeView = R.styleable.GeneralizeView;
    public static final int[] ProgressBarView = R.styleable.ProgressBarView;
    public static final int[] TabSwitcher = R.styleable.TabSwitcher;
}
