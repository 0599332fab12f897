package com.ixneren.readerapi.entity;

import java.util.List;

/**
 * The paid chapters of a range of a book, with the price of each and whether the user owns it.
 */
public class ChargeVolumeBean {

    public String bookId;
    public List<Item> chapters;

    public static class Item {
        public String id;
        public String name;
        public double price;
        /**
         * Owned chapters need no payment. Sum price over the rest.
         */
        public boolean bought;
    }
}
