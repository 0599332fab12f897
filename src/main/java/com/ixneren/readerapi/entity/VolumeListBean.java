package com.ixneren.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's chapter list. isRed is true when the book has chapters the shelf has not seen.
 */
public class VolumeListBean {

    /**
     * Starts empty, but setVolumes may put null.
     */
    private List<Volume> volumes = new ArrayList<Volume>();
    private boolean isRed;

    public List<Volume> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
    }

    public boolean getIsRed() {
        return isRed;
    }
}
