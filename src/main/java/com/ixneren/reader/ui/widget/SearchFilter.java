/*
 * Shows a fixed-size popup holding a vertical list of search filter options, where each row shows
 * a title and an icon that switches between a selected and an unselected image. Callers register a
 * listener and pass the options through setFilterItems, which creates the adapter on the first
 * call and only refreshes it on later calls. Tapping a row stores it as selectedIndex, reports the
 * position to the listener, redraws the rows and closes the popup.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ItemViewHolder;
import com.ixneren.readerapi.beans.entity.ContentFilterItem;
import com.cysanor.common.utils.DensityUtil;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter extends PopupWindow implements PopupWindow.OnDismissListener,CommonAdapter.ItemClickListener {

    private RecyclerView recyclerView;
    private Context context;
    /**
     * This defaults to 0, so the first row shows as selected until a row is tapped.
     */
    private int selectedIndex;

    public interface OnFilterSelectedListener {
        void onItemSelected(View view, int position);
    }
    private OnFilterSelectedListener listener;
    private FilterAdapter adapter;

    /**
     * Icons are looked up by row position, so the list may hold at most three items, and both
     * arrays must keep the same length and order.
     */
    private int[] selectedIcons = new int[]{
            R.drawable.icon_search_filter_selected,
            R.drawable.icon_search_filter_book_selected,
            R.drawable.icon_search_filter_author_selected};
    private int[] unselectedIcons = new int[]{
            R.drawable.icon_search_filter_unselected,
            R.drawable.icon_search_filter_book_unselected,
            R.drawable.icon_search_filter_author_unselected};

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    private ArrayList<ContentFilterItem> filterItems = new ArrayList<>();

    public SearchFilter(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        // The popup keeps a fixed 151 by 163 dp size no matter how many rows it shows.
        setWidth((int) DensityUtil.dip2px(context, 151f));
        setHeight((int) DensityUtil.dip2px(context, 163f));
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setOnDismissListener(this);

        recyclerView = new RecyclerView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        recyclerView.setBackgroundResource(R.drawable.bg_search_result_filter);

        LinearLayoutManager layout = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layout);
        setContentView(recyclerView);
    }

    public void setFilterItems(ArrayList<ContentFilterItem> filterItems) {
        // The adapter keeps the list it was first built with, but getItemCount and convert read
        // this field, so after a later call notifyDataSetChanged shows the new list.
        this.filterItems = filterItems;
        if (adapter == null) {
            adapter = new FilterAdapter(context, filterItems);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDismiss () {
    }
    class FilterAdapter extends CommonAdapter<ContentFilterItem> {
        public FilterAdapter(Context context, List<ContentFilterItem> list) {
            super(context, list, R.layout.popup_search_filter_item);
        }

        @Override
        public void convert(ItemViewHolder holder, ContentFilterItem filterItem, int pos) {
            // The item is re-read from the outer filterItems field instead of using the passed
            // one, which keeps it in step with getItemCount.
            filterItem = filterItems.get(pos);
            TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
            ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
            // The divider line is hidden only on the last row.
            holder.getView(R.id.v_line).setVisibility(pos == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            tvTitle.setText(filterItem.title);
            bindMargins(tvTitle, pos);
            // Both the icon and the title colour come from comparing the row position with
            // selectedIndex.
            ivIcon.setImageResource(selectedIndex == pos ? selectedIcons[pos] : unselectedIcons[pos]);
            tvTitle.setTextColor(context.getResources().getColor(selectedIndex == pos ? R.color.search_filter_selected_text_color : R.color.search_filter_unselected_text_color));
        }

        private void bindMargins(TextView textView, int position) {
            // The cast requires tv_title to sit directly inside a RelativeLayout in the row
            // layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
            // With three rows the top/bottom margins are 8/14, 14/14 and 14/8 dp, and a single row
            // gets 8 dp on both sides.
            layoutParams.topMargin = (int)DensityUtil.dip2px(context,position == 0 ? 8f:14f);
            layoutParams.bottomMargin = (int)DensityUtil.dip2px(context,position == getItemCount() - 1 ? 8f:14f);
            textView.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }
    }

    @Override
    public void onItemClick(Object entity, View view, int pos) {
        // selectedIndex is set before the listener call and the refresh so the redrawn rows mark
        // the tapped item; adapter is non-null here because clicks only come from rows it created.
        selectedIndex = pos;
        if (listener != null) listener.onItemSelected(view, pos);
        adapter.notifyDataSetChanged();
        dismiss();
    }
}
