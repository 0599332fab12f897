package com.ixneren.readerapi.beans.reqBody;

/**
 * A page (from 1) of a search; kwType "" all, "book" by name, "author" by author.
 */
public class SearchKeywordsReqBody {
    public int curpage;
    public String kw;
    /**
     * Takes a ContentFilterItem id; "" searches all.
     */
    public String kwType;
}
