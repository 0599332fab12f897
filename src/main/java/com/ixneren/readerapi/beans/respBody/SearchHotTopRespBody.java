/*
 * Carries the most-searched books of one response as a public data list.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.BookContentObj;

import java.util.List;

/**
 * The most searched books.
 */
public class SearchHotTopRespBody {
    public List<BookContentObj> data;
}
