package com.ixneren.readerapi.beans;

/**
 * What the exit dialog offers: type "3" is the novice gift, others a book or page (rurl); content
 * is the text, contentUrl its picture, okTxt the confirm button's word.
 */
public class ExitAlertItem {

    /**
     * A String code: "3" is the novice gift. Any other value leads to rurl.
     */
    private String type;
    private String title;
    private String content;
    private String contentUrl;
    private String okTxt;
    private String rurl;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getOkTxt() {
        return okTxt;
    }

    /**
     * Only used when type is not "3".
     */
    public String getRurl() {
        return rurl;
    }
}
