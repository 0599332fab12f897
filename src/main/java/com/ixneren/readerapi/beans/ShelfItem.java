package com.ixneren.readerapi.beans;

/**
 * One cell of the bookshelf: a book, a group of books or the "add a book" cell.
 */
public interface ShelfItem {

    /**
     * Never null here for ShelfAddItem, which returns "".
     */
    String getName();

    /** The cover image URL, or null when the item has none of its own. */
    String getCover();
}
