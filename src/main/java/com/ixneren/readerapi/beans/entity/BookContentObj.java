package com.ixneren.readerapi.beans.entity;

/**
 * A book in search and rank lists: bid, pid (its source), n title, a author, i1 intro, img cover
 * (a path under the server, or a full URL), dj hot count.
 */
public class BookContentObj {
    public String bid;
    public String pid;
    public String n;
    public String a;
    public String i1;
    /**
     * Test for a full URL before prefixing the server's address.
     */
    public String img;
    public String dj;
}
