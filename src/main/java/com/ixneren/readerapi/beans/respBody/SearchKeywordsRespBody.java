package com.ixneren.readerapi.beans.respBody;

/**
 * A search result page; type "hit" when books matched, else page holds suggestions.
 */
public class SearchKeywordsRespBody {
    /**
     * Only "hit" means matches. Any other type means page holds suggestions.
     */
    public String type;
    public RankContentRespBody page;
}
