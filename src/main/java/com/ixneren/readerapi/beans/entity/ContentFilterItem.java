package com.ixneren.readerapi.beans.entity;

/**
 * A search filter: title shown, id sent as kwType ("" all, "book", "author").
 */
public class ContentFilterItem {
    public String title;
    /**
     * Goes out unchanged as kwType, so "" selects all.
     */
    public String id;
}
