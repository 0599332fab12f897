/*
 * Holds one response's suggested-search entries in a single public data list.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.SearchOnlineObj;

import java.util.List;

/**
 * Suggested search words.
 */
public class SearchOnlineRespBody {
    public List<SearchOnlineObj> data;
}
