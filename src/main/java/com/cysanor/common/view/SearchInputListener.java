package com.cysanor.common.view;

/** Text typed into TitleBarView's search box. */
public interface SearchInputListener {

    /**
     * Called with the current text of the search box.
     */
    void onInputChanged(String searchKey);

    /** The user pressed the keyboard's search/enter key. */
    void onInputConfirmed(String searchKey);
}
