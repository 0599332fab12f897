package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.BookContentObj;

import java.util.List;

/**
 * A page of books: pageIndex of pageTotal.
 */
public class RankContentRespBody {
    /**
     * pageIndex equal to pageTotal means the last page.
     */
    public int pageTotal;
    public int pageIndex;
    public List<BookContentObj> data;
}
