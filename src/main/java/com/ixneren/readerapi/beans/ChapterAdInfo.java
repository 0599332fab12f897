/*
 * Keeps the action code and the list of ad chapters. Each accessor treats a null list as empty.
 */
package com.ixneren.readerapi.beans;

import com.ixneren.readerapi.entity.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of a book that show ads. action "0" means the book shows none.
 */
public class ChapterAdInfo {

    private String action;
    /**
     * Starts empty; addChapter re-creates the list if it has become null.
     */
    private List<Chapter> chapters = new ArrayList<Chapter>();

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isNoAds() {
        // Any other action, null included, does not mean no ads.
        return "0".equals(action);
    }

    public int getChapterCount() {
        return chapters == null ? 0 : chapters.size();
    }

    public void addChapter(Chapter chapter) {
        if (chapters == null) {
            chapters = new ArrayList<Chapter>();
        }
        chapters.add(chapter);
    }

    public boolean contains(Chapter chapter) {
        // Membership is decided by Chapter.equals.
        return chapters != null && chapters.contains(chapter);
    }

    public void clear() {
        if (chapters != null) {
            chapters.clear();
        }
    }
}
