package com.ixneren.readerapi.beans.reqBody;

/**
 * A page (from 1) of a sub-rank's books.
 */
public class RankContentReqBody {
    /**
     * Pages count from 1, so the first page is 1, not 0.
     */
    public int curpage;
    public String id;
}
