package com.cysanor.common;

/** Book files: BOOK_CACHE_DIR/&lt;bookId&gt;/… (chapter list dir.ski, chapters); set by CommonApp. */
public class GlobalConstants {
    public static String BOOK_CACHE_DIR;
}
