package com.ixneren.readerapi.beans.entity;

/**
 * A suggested search word; url, type, pid and id say where it leads (empty url: a plain search).
 */
public class SearchOnlineObj {
    public String name;
    /**
     * Test url for empty first. Empty means a plain search for name.
     */
    public String url;
    public String type;
    public String pid;
    public String id;
}
