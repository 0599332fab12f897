package com.ixneren.reader.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder of the recycler adapters: looks up a row's child views by id once and keeps them.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Views are looked up once per id. A missing id stores null, so it is searched for again on
     * each call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's child with this id, typed as the caller needs. */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked: asking for the wrong type throws ClassCastException in the
        // caller.
        return (V) view;
    }

    public View getItemView() {
        return itemView;
    }
}
