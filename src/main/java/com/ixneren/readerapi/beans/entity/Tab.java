package com.ixneren.readerapi.beans.entity;

/**
 * A tab title and whether it shows a red dot.
 */
public class Tab {

    public String title;
    /**
     * Public and mutable, so the dot can be switched on the same Tab.
     */
    public boolean showRedDot;

    public Tab(String title, boolean showRedDot) {
        this.title = title;
        this.showRedDot = showRedDot;
    }
}
