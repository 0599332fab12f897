/*
 * Lays out a horizontal strip of rank titles. Each item's width is measured from its text once and
 * cached by position, so the item keeps that width when it is bound again. The checked item gets
 * the selected text colour and a visible indicator bar along its bottom edge, sized from the
 * cached width. Other items hide the bar with INVISIBLE, so it still takes up its space.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ItemViewHolder;
import com.ixneren.readerapi.beans.entity.RankTopItem;
import com.cysanor.common.utils.DensityUtil;
import com.tortevio.txtmfdzs.R;

import java.util.List;

public class RankTopAdapter extends
        CommonAdapter<RankTopItem> {

    /**
     * Measured width in pixels for each position; 0 marks a position that has not been measured
     * yet.
     */
    private int[] itemWidths;

    public RankTopAdapter(Context context,
                          List<RankTopItem> list) {
        super(context, list, R.layout.frag_rank_horizontal_layout);
        // The cache is sized from the list at construction and grows in convert for a longer list.
        itemWidths = new int[list.size()];
    }

    @Override
    public void convert(ItemViewHolder holder,
                                RankTopItem item, int position) {
        TextView textView = (TextView) holder.getView(R.id.tv_name);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_smooth);
        textView.setText(item.name);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the measured width is the
        // text's natural width with no limit from a parent.
        textView.measure(0, 0);
        // When the list has grown past the cache, copyOf extends it to the current item count,
        // keeps the earlier widths and fills the new slots with 0.
        if (position >= itemWidths.length) itemWidths = java.util.Arrays.copyOf(itemWidths, getItemCount());
        // Remember the first measured width so each item keeps a stable size
        if (itemWidths[position] == 0) {
            itemWidths[position] = textView.getMeasuredWidth();
        }
        if (item.isCheck) {
            textView.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_selected_color));
            imageView.setLayoutParams(createIndicatorParams(position));
            imageView.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_unselected_color));
            imageView.setVisibility(View.INVISIBLE);
        }
        // The whole item is fixed to the cached width, so the indicator and the text share the
        // same width.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidths[position],
                RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.getItemView().setLayoutParams(params);
    }

    @NonNull
    private RelativeLayout.LayoutParams createIndicatorParams(int position) {
        // The bar is the item width minus 10 dp on each side and 3 dp tall. For example, a 200 px
        // item at a density where 10 dp is 30 px gives a bar 200 - 60 = 140 px wide.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams
                (itemWidths[position] - (int) DensityUtil.dip2px(context, 10.0F) * 2,
                        (int) DensityUtil.dip2px(context, 3.0F));
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return imgParams;
    }

    @Override
    protected RecyclerView.LayoutParams createItemLayoutParams() {
        return new RecyclerView.LayoutParams
                (RecyclerView.LayoutParams.WRAP_CONTENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
