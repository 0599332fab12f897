package com.ixneren.reader.ui.view.drag;

import android.graphics.Point;

import com.ixneren.readerapi.beans.ShelfItem;

/**
 * What a drag on the shelf asks of its host: the bounds of the grid under the finger (window
 * coordinates), scrolling it, where the dragged item would go, and the moves, merges and the
 * move out of an open group that the drop makes.
 */
public interface BookshelfItemDragListener {
    /**
     * Window coordinates. A finger above this edge takes the dragged item out of an open group.
     */
    int getTopBound();

    int getBottomBound();

    void scrollUp();

    void scrollDown();

    /**
     * x and y are the finger's window coordinates. The returned model decides whether a drop
     * merges.
     */
    BookshelfItemDragModel createDragModel(ShelfItem item, int x, int y);

    void onDragEnd(ShelfItem item);

    void onDragUpdate();

    void onItemMoved(int from, int to);

    BookshelfItemView findItemView(ShelfItem item);

    Point getItemLocation(ShelfItem item);

    void moveOutOfGroup(ShelfItem item);

    /**
     * Called only when the finger is lifted over a merge target, and always before onDragEnd.
     */
    void mergeItems(ShelfItem one, ShelfItem two);

    boolean canMerge(ShelfItem one, ShelfItem two);
}
