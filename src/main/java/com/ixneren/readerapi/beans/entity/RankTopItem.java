package com.ixneren.readerapi.beans.entity;

import java.util.List;

/**
 * A rank category and its sub-ranks (subPhb).
 */
public class RankTopItem {
    public String id;
    public String name;
    public boolean isCheck;
    /**
     * Field names map to keys of the server's answer. Keep them when renaming.
     */
    public List<RankLeftItem> subPhb;
}
