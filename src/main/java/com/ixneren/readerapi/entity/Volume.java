package com.ixneren.readerapi.entity;

import org.geometerplus.fbreader.bookmodel.TOCTree;

import java.util.List;

/**
 * A volume of a book: its name (vn) and chapters; for a local book its table of contents instead.
 */
public class Volume {

    private String vn;
    /**
     * Unused for a local book, which fills treeList instead.
     */
    private List<Chapter> chapters;
    /**
     * transient: TOCTree is left out when serialized, so treeList is null after a round trip.
     */
    private transient List<TOCTree> treeList;

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    public List<TOCTree> getTreeList() {
        return treeList;
    }

    public void setTreeList(List<TOCTree> treeList) {
        this.treeList = treeList;
    }
}
