/*
 * Lays adapter positions out as an optional header row, the data rows, then an optional footer
 * row. headerCount shifts every position between the adapter and the data. getItemCount,
 * getItemViewType, onBindViewHolder and the click handler all apply that shift. setFooterState is
 * package-private, so the list in this package decides whether the footer shows loading or
 * no-more. Subclasses give only the row layout and bindItem.
 */
package com.ixneren.reader.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanor.common.utils.DensityUtil;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an EasyRecyclerView: data rows of one layout, an optional header row above them and a
 * footer row below them that tells of a page being loaded or of no more pages. Positions given to
 * bindItem, getItem and the click listener count data rows only.
 */
public abstract class BaseEasyAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    public interface EasyItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * FOOTER_NONE removes the footer row; the other two add one row whose text depends on the
     * state.
     */
    static final int FOOTER_NONE = 0, FOOTER_LOADING = 1, FOOTER_NO_MORE = 2;
    private static final int TYPE_ITEM = 0, TYPE_HEADER = 1, TYPE_FOOTER = 2;

    protected Context context;
    private List<T> data;
    /**
     * 0 means no header; any other value is a layout inflated as the single header row.
     */
    private int headerLayout;
    private int footerState = FOOTER_NONE;
    private EasyItemClickListener itemClickListener;

    public BaseEasyAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes an empty one, so data is never null for getItemCount.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(ItemViewHolder holder, int position);

    /** Called after bindItem; wires the row's tap to the click listener. */
    protected void onItemBound(final ItemViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position minus the header; with a header, adapter position 3 is data
                // row 2. An unbound holder gives NO_POSITION (-1), which goes negative and is
                // ignored.
                int pos = holder.getAdapterPosition() - headerCount();
                if (itemClickListener != null && pos >= 0) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    /** True while the next page is being loaded, from load-more until the list finishes it. */
    public boolean isLoading() {
        return footerState == FOOTER_LOADING;
    }

    void setFooterState(int state) {
        // Notifies only on a real change, so repeated calls with the same state do not redraw the
        // list.
        if (footerState != state) {
            footerState = state;
            notifyDataSetChanged();
        }
    }

    /**
     * There is one header slot: a second call replaces the layout, and 0 removes the header.
     */
    public void addHeaderView(int layoutRes) {
        headerLayout = layoutRes;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(EasyItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Shows the list in place of the current rows (replace) or after them. */
    public void setData(List<T> list, boolean replace) {
        if (replace) {
            data = list == null ? new ArrayList<T>() : list;
        } else if (list != null && list != data) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerLayout != 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Header plus data plus footer: a header, 10 rows and a loading footer give 12.
        return headerCount() + data.size() + (footerState != FOOTER_NONE ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // With a header and 10 data rows, position 0 is the header, positions 1 to 10 are data and
        // 11 is the footer.
        return position - headerCount() < data.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(context);
            footer.setGravity(Gravity.CENTER);
            // The footer is a centred TextView made in code with 12dp padding on all sides, so it
            // needs no layout file.
            int pad = (int) DensityUtil.dip2px(context, 12f);
            footer.setPadding(pad, pad, pad, pad);
            view = footer;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Header and data rows are inflated against the parent without being attached, which
            // RecyclerView requires.
            view = LayoutInflater.from(context).inflate(viewType == TYPE_HEADER ? headerLayout : getLayoutId(), parent, false);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(footerState == FOOTER_LOADING ? R.string.easy_list_loading : R.string.easy_list_no_more);
        } else if (type == TYPE_ITEM) {
            // Header rows get no binding; data rows are bound with the header-shifted position.
            bindItem(holder, position - headerCount());
            onItemBound(holder, position - headerCount());
        }
    }
}
