package com.ixneren.readerapi.beans;

/**
 * A book on the shelf, of any source.
 */
public interface IBookbase extends ShelfItem {

    enum BookType {Type_Txt, Type_Epub, Type_IxneRen, Type_Migu, Type_Gift}

    /** Last read time, ms. */
    long getDate();

    int getSort();

    /**
     * Initials of the name, used to order books by name.
     */
    String getPinYinHeadChar();
}
