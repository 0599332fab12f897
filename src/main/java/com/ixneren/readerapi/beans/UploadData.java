package com.ixneren.readerapi.beans;

/**
 * A chapter read, kept until it is reported (uploadtype "0": read).
 */
public class UploadData {

    /**
     * With no getters, these fields are only reached by reflection, for example when serialized.
     */
    private String chapterid;
    private String uploadtype;
    private long saveTime;

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    public void setUploadtype(String uploadtype) {
        this.uploadtype = uploadtype;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
