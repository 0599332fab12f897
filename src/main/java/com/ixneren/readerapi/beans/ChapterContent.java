package com.ixneren.readerapi.beans;

/**
 * A chapter as the server answers it. A readable chapter has its text in data and pay info (how it
 * may be read: "free" or the order that bought it); a locked one has no data, a lock text in text,
 * the page to buy it at in url, and its price and the user's balance. bookId and sourceId are the
 * shelf book id (with the MIGU_ prefix for Migu books).
 */
public class ChapterContent {

    private String bookId;
    private String sourceId;
    private String chapterId;
    private String chapterName;
    /**
     * null marks a locked chapter. Check it before reading text, url, price or balance.
     */
    private String data;
    private String text;
    private String url;
    private String orderId;
    private String payInfo;
    /**
     * price and balance only mean something for a locked chapter. They stay 0 when nothing sets
     * them.
     */
    private double price;
    private double balance;

    public String getBookId() {
        return bookId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /** Sets the book the chapter belongs to, as the shelf knows it. */
    public void setBook(String shelfBookId) {
        // Both ids get the same shelf id, so a Migu book keeps its MIGU_ prefix in both.
        bookId = shelfBookId;
        sourceId = shelfBookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * "free", or the order that bought the chapter. Compare with equals.
     */
    public String getPayInfo() {
        return payInfo;
    }

    public double getPrice() {
        return price;
    }

    public double getBalance() {
        return balance;
    }
}
