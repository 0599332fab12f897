package com.ixneren.readerapi.entity;

/**
 * Where the reader is opened from, which decides how the book is loaded.
 */
public enum SOURCE_TYPE {
    /**
     * Serialized by name inside IxnerenBookReadStartData, so renaming a constant breaks data
     * already written.
     */
    ST_LOCALFILE_TXT, ST_LOCALFILE_TXT_DIRECTORY, ST_LOCALFILE_EPUB, ST_LOCALFILE_EPUB_DIRECTORY,
    ST_BOOKDIRECTORY, ST_BOOKINTRODUCTION
}
