package com.ixneren.readerapi.beans;

/**
 * A shelf book the server has news for (ReaderApi.syncBooks): its newest update time, the
 * number of chapters added since the time the shelf sent, its last chapter, and the date its
 * copyright ends ("" when it does not).
 */
public class SyncBook {
    public String bookId;
    public String ntime;
    public int newChapterCnt;
    public String lastChapterId;
    /**
     * Test for "" before parsing this as a date.
     */
    public String copyRightTime;
}
