package com.ixneren.reader.ui.view.drag;

import com.ixneren.readerapi.beans.ShelfItem;

/**
 * Where a dragged item is over: its index and the index under the finger in the grid's list
 * (-1 when none), and the item it would be merged with if dropped now (null when none).
 */
public class BookshelfItemDragModel {
    public final ShelfItem item;
    public final int from;
    public final int to;
    /**
     * On release, a non-null target makes the layout merge the two items instead of animating the
     * picture back to the item's tile.
     */
    public final ShelfItem mergeTarget;

    public BookshelfItemDragModel(ShelfItem item, int from, int to, ShelfItem mergeTarget) {
        this.item = item;
        this.from = from;
        this.to = to;
        this.mergeTarget = mergeTarget;
    }
}
