package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * A reading note: the marked text of a chapter (from paragraph/element/char) and the user's note
 * on it. Stored with ORMLite and sent to the server as Gson JSON. A note_Id starting with "l" is a
 * local id the server has not given a real one for yet.
 */
@DatabaseTable(tableName = "t_read_notes")
public class BookReadNote {

    /**
     * This is the row key, so a note whose id changes, for instance from a local "l" id, is stored
     * as a different row.
     */
    @DatabaseField(id = true)
    public String note_Id;
    @DatabaseField
    public String bookId;
    @DatabaseField
    public String bookName;
    @DatabaseField
    public String chapterId;
    @DatabaseField
    public String bookContent;
    @DatabaseField
    public String noteContent;
    @DatabaseField
    public long lastUpateDate;
    @DatabaseField
    public int paragraph;
    @DatabaseField
    public int element;
    @DatabaseField
    public int charIndex;

    public String getBookId() {
        return bookId;
    }

    /** Where the marked text starts, tagged with its chapter id. */
    public ZLTextPosition getMarkPosition() {
        // The chapter id is attached here from the note's own field.
        return new ZLTextFixedPosition(paragraph, element, charIndex, chapterId);
    }

    /**
     * Only the three indexes are copied. chapterId is not taken from the position and must be set
     * on its own.
     */
    public void setMarkPosition(ZLTextPosition position) {
        paragraph = position.getParagraphIndex();
        element = position.getElementIndex();
        charIndex = position.getCharIndex();
    }
}
