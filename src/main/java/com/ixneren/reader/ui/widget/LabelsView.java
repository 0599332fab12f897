/*
 * Flow layout of label TextViews: setLabels appends labels, and each label keeps the index it had
 * when added. onMeasure and onLayout walk the children with the same wrap rule: a child starts a
 * new row when it is not first in its row and would pass the right edge. Labels and rows are
 * separated by gap pixels, and the measured height is the sum of the row heights plus gaps and
 * padding.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanor.common.utils.DensityUtil;
import com.tortevio.txtmfdzs.R;

import java.util.List;

/**
 * Text labels laid out left to right, wrapping onto new rows; a tap on a label is reported with
 * its text and position.
 */
public class LabelsView extends ViewGroup {

    public interface LabelClickListener {
        void onLabelClick(View view, String label, int position);
    }

    /**
     * 10dp, used both between labels in a row and between rows.
     */
    private final int gap;
    private LabelClickListener labelClickListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) DensityUtil.dip2px(context, 10f);
    }

    public void setOnLabelClickListener(LabelClickListener listener) {
        labelClickListener = listener;
    }

    /** Adds one label per text, after any labels already shown. */
    public void setLabels(List<String> labels) {
        int pad = (int) DensityUtil.dip2px(getContext(), 6f);
        for (String label : labels) {
            final TextView view = new TextView(getContext());
            // The child count before adding, so numbering continues across calls: 3 labels and
            // then 2 more get positions 3 and 4.
            final int position = getChildCount();
            view.setText(label);
            view.setTextColor(getResources().getColor(R.color.search_label_text_color));
            view.setTextSize(14);
            view.setSingleLine(true);
            view.setBackgroundResource(R.drawable.bg_search_label);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (labelClickListener != null) {
                        labelClickListener.onLabelClick(v, view.getText().toString(), position);
                    }
                }
            });
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width available inside the padding; an UNSPECIFIED width sets no limit, so every
        // label stays on one row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 check lets a label wider than the row sit alone on its own row instead of
            // leaving an empty row before it.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            // x includes a trailing gap, which width takes off. Example with maxWidth 200, gap 20
            // and widths 80, 80, 80: x goes 100, then 200 (fits, width 180); the third label
            // passes 200, so height grows by the row height plus 20 and the widest row stays 180.
            x += child.getMeasuredWidth() + gap;
            width = Math.max(width, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added without a trailing gap, along with the vertical padding.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same wrap rule as onMeasure, with x starting at the left padding, so x >
        // getPaddingLeft() plays the part of x > 0 there.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
