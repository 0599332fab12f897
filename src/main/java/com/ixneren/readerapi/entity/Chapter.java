package com.ixneren.readerapi.entity;

import com.ixneren.net.ChapterCache;

import java.io.Serializable;

/**
 * A chapter of an online book. Two chapters are equal when their ids are.
 */
public class Chapter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Not part of equality: the same id in two books counts as one chapter.
     */
    private String bookId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /** True when the chapter's text is stored on the device. */
    public static boolean hasDownload(String bookId, String chapterId) {
        // A null chapterId gives false without asking the cache.
        return chapterId != null && ChapterCache.hasChapter(bookId, chapterId);
    }

    @Override
    public boolean equals(Object o) {
        // A chapter with a null id equals nothing, not even itself.
        return o instanceof Chapter && id != null && id.equals(((Chapter) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, matching equals. Every chapter with a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
