/*
 * Supplies shelf entries to a grid: each row is a BookshelfItemView laid out for three columns,
 * bound to one ShelfItem, with the current select mode passed down before binding. setItems
 * replaces the whole list and the select mode in one step and refreshes, while setSelectMode
 * changes only the mode. The entry being dragged, as reported by BookshelfManager, keeps its slot
 * but is not drawn, and the add-book entry is hidden in select mode and shown otherwise.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixneren.reader.ui.BookshelfManager;
import com.ixneren.readerapi.beans.ShelfAddItem;
import com.ixneren.readerapi.beans.ShelfItem;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

public class BookshelfAdapter extends BaseAdapter {
    /**
     * The adapter's own list; setItems copies the entries into it, so later changes to the
     * caller's list show only after another setItems call.
     */
    private List<ShelfItem> items;
    private LayoutInflater inflater;

    private boolean selectMode;

    public BookshelfAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        selectMode = false;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setItems(List<? extends ShelfItem> data, boolean isEdit) {
        selectMode = isEdit;
        items.clear();
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getShelfItem(position);
    }

    public ShelfItem getShelfItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an entry's id changes when it moves.
        return position;
    }

    public int indexOfItem(ShelfItem item) {
        return items.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookshelfItemView itemView;
        if (convertView == null) {
            // The layout is inflated without a parent and cast directly, so its root must be a
            // BookshelfItemView.
            itemView = (BookshelfItemView) inflater.inflate(R.layout.item_bookshelf_layout, null);
        } else {
            itemView = (BookshelfItemView) convertView;
        }

        // The column count is fixed at 3 here; the item view uses position modulo this count to
        // pick its left margin.
        itemView.layoutItem(position, 3);
        itemView.setSelectMode(selectMode);

        ShelfItem item = getShelfItem(position);
        itemView.setShelfItem(item);

        // Identity comparison: the dragged entry keeps its place in the grid but is made
        // invisible.
        if (item == BookshelfManager.getDraggingItem()) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }

        // This runs after the drag check and overrides it for the add entry: hidden in select
        // mode, visible otherwise, even if it is the dragged item.
        if (selectMode) {
            if (item instanceof ShelfAddItem) {
                itemView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (item instanceof ShelfAddItem) {
                itemView.setVisibility(View.VISIBLE);
            }
        }

        return itemView;
    }


    /**
     * Empties the list and drops the inflater; getCount is then 0, and the adapter must not be
     * asked to inflate new views afterwards.
     */
    public void release() {
        if (items != null) {
            items.clear();
        }
        inflater = null;
    }
}
