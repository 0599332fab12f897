/*
 * Read-only view of a book's details: the fields have getters only, and they are filled from
 * outside this class. chargeMode says how price applies.
 */
package com.ixneren.readerapi.beans;

/**
 * A book's details from the server. A BOOK-mode book is sold whole at price, a CHAPTER-mode one by
 * chapter.
 */
public class BookInfo {

    /**
     * BOOK: the whole book costs price; CHAPTER: each chapter is paid for on its own.
     */
    public enum ChargeMode {BOOK, CHAPTER}

    private String name;
    private String authorName;
    private String cover;
    private String description;
    private ChargeMode chargeMode;
    /**
     * The price of the whole book, used when chargeMode is BOOK.
     */
    private double price;
    private boolean offShelf;
    private String shareText;
    private String shareImageUrl;

    public String getName() {
        return name;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public ChargeMode getChargeMode() {
        return chargeMode;
    }

    public double getPrice() {
        return price;
    }

    public boolean isOffShelf() {
        return offShelf;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }
}
