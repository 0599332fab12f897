package com.cysanor.common.view;

import android.os.Message;
import android.view.View;

/**
 * One page of a TabIndicateViewPage: its tab title and content view, told when it is shown or
 * hidden, when its tab is tapped, and of app-wide MessageCenter messages.
 */
public abstract class TabPage {

    /**
     * Fixed when the page is made, so getTitle returns the same text for the page's whole life.
     */
    private final String title;

    public TabPage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract View getContentView();

    /** The page became the current one. */
    public void onShow() {
    }

    /** The page stopped being the current one. */
    protected void onHide() {
    }

    /** Its tab was tapped. */
    protected void reportClick() {
    }

    /** A message sent through MessageCenter while the page is in a pager. */
    public void handleMessage(Message msg) {
    }

    /** Back was pressed while the page is current; true when the page used it. */
    public boolean handleBackPressed() {
        // By default the page leaves Back to whoever asked it.
        return false;
    }

    /** The page is no longer used; free what it holds. */
    public void destroy() {
    }
}
