/*
 * Read-only holder of a pop-up book's id, name and cover; with no setters, its fields can only be
 * filled reflectively.
 */
package com.ixneren.readerapi.beans;

/**
 * A book offered in the gift pop-up.
 */
public class PopMallData {

    private String bookId;
    private String bookName;
    private String bookImg;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookImg() {
        return bookImg;
    }
}
