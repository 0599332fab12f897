/*
 * Wraps the rank categories of one response in a public data list.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.RankTopItem;

import java.util.List;

/**
 * The rank categories.
 */
public class RankTitlesRespBody {
    public List<RankTopItem> data;
}
