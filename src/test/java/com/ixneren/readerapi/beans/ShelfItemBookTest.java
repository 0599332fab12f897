/*
 * Checks, in one test, the values ShelfItemBook derives: the prefixed and bare ids of a Migu book,
 * the read-progress description, and the capital initial of a Chinese or a Latin name.
 */
package com.ixneren.readerapi.beans;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelfItemBookTest {

    @Test
    public void shelfBookRulesForIdsProgressAndNameInitial() {
        ShelfItemBook book = new ShelfItemBook();
        book.setBookId("380129107");
        book.setBookType(IBookbase.BookType.Type_Migu);
        // Setting the same type twice still gives a single MIGU_ prefix.
        book.setBookType(IBookbase.BookType.Type_Migu);
        assertEquals("MIGU_380129107", book.getBookId());
        assertEquals("380129107", book.getRealBookId());

        // Progress is in hundredths of a percent: 4567 reads as 45.67%, and 10000 as fully read.
        book.setReadPercent(4567);
        assertEquals("已读：45.67%", book.getDesc());
        book.setReadPercent(10000);
        assertEquals("已读完", book.getDesc());

        book.setName("斗破苍穹");
        assertEquals("D", book.getPinYinHeadChar());
        ShelfItemBook latin = new ShelfItemBook();
        latin.setName("abc");
        assertEquals("A", latin.getPinYinHeadChar());
    }
}
