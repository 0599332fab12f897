package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A shelf book's copyright notice: the date its copyright ends, and whether the user chose to keep
 * reading without being told again.
 */
@DatabaseTable(tableName = "t_book_info_mesg")
public class BookInfoMesg {

    /**
     * The book id is the primary key, so each book has at most one notice.
     */
    @DatabaseField(id = true)
    public String bookId;
    @DatabaseField
    public String copyRightTime;
    /**
     * This starts false, so the notice shows until the user chooses to keep reading.
     */
    @DatabaseField
    private boolean ignoreExpire;

    public boolean isIgnoreExpire() {
        return ignoreExpire;
    }

    public void setIgnoreExpire(boolean ignoreExpire) {
        this.ignoreExpire = ignoreExpire;
    }
}
