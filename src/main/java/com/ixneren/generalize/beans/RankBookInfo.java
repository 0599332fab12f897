package com.ixneren.generalize.beans;

/** A book of a rank list: its id and cover image URL. */
public class RankBookInfo {
    /**
     * Neither field has a setter here, so both read as null until they are assigned.
     */
    private String bookId;
    private String bookImg;

    public String getBookId() {
        return bookId;
    }

    public String getBookImg() {
        return bookImg;
    }
}
