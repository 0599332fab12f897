package com.ixneren.reader.ui.fragment;

import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.ShelfItem;

/** What the bookshelf grid tells its host: a tile tapped or long-pressed. */
public interface ShelfActionListener {
    /**
     * view is the tile that was tapped.
     */
    void onItemClick(ShelfItem item, BookshelfItemView view);

    void onItemLongClick(ShelfItem item);
}
