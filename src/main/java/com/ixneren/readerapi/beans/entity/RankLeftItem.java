package com.ixneren.readerapi.beans.entity;

/**
 * A sub-rank of a rank category.
 */
public class RankLeftItem {
    public String id;
    public String name;
    /**
     * Field names map to keys of the server's answer. Keep them when renaming.
     */
    public boolean isCheck;
}
