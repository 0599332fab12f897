package com.ixneren.reader.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list, one layout per row: inflates the layout, lets the subclass
 * bind each row in convert and reports row taps to the ItemClickListener.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    public interface ItemClickListener<T> {
        void onItemClick(T data, View view, int position);
    }

    protected Context context;
    private List<T> data;
    private final int layoutRes;
    private ItemClickListener<T> itemClickListener;

    public CommonAdapter(Context context, List<T> data, int layoutRes) {
        this.context = context;
        // A given list is kept as is; null starts an empty one.
        this.data = data == null ? new ArrayList<T>() : data;
        this.layoutRes = layoutRes;
    }

    /**
     * Here position is the adapter position at bind time. Taps report the position current at the
     * moment of the tap.
     */
    public abstract void convert(ItemViewHolder holder, T item, int position);

    /** Layout params given to each new row; null keeps those of the layout file. */
    protected RecyclerView.LayoutParams createItemLayoutParams() {
        return null;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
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

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        // This is called once per new row view, not on every bind.
        RecyclerView.LayoutParams params = createItemLayoutParams();
        if (params != null) {
            view.setLayoutParams(params);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        convert(holder, getItem(position), position);
        // The listener is set again on each bind. The position is read at tap time, so a row
        // removed since binding reports NO_POSITION and is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(getItem(pos), v, pos);
                }
            }
        });
    }
}
