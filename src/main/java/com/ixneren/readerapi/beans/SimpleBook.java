package com.ixneren.readerapi.beans;

/**
 * A book's id and name.
 */
public class SimpleBook {
    /**
     * Plain public fields with no checks. Either may be null.
     */
    public String bookId;
    public String name;
}
