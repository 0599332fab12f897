/*
 * Adapts a list of items to a ListView. setData replaces the adapter's own list and redraws,
 * getCount and getItem read that list, and each item's id is its position.
 */
package com.cysanor.common.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A ListView adapter over a list of T; subclasses write getView(). */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * The adapter's own list, so changes to the list passed to setData do not show until setData
     * is called again.
     */
    private final List<T> data = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the items and redraws. */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // Positions out of range give null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
