package com.ixneren.readerapi.beans;

/**
 * The last cell of the shelf, which opens the way to add books.
 */
public class ShelfAddItem implements ShelfItem {

    @Override
    public String getName() {
        // Empty rather than null, so callers can show it without a null check.
        return "";
    }

    @Override
    public String getCover() {
        // null, as ShelfItem allows for items with no cover of their own.
        return null;
    }
}
