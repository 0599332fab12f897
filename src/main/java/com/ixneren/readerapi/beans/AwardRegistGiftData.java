package com.ixneren.readerapi.beans;

import java.util.List;

/**
 * The answer to claiming the novice gift: a message and what the gift pop-up shows.
 */
public class AwardRegistGiftData {

    private String msg;
    private Data data;

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /** giftType "0" is a VIP gift, "2" book money; nextGiftTime (ms) is when the next one is due. */
    public static class Data {
        private String popUrl;
        /**
         * Held as text, so its values are the strings "0" and "2", not numbers.
         */
        private String giftType;
        private String popTitle;
        private String popButtonDesc;
        private List<PopMallData> popMall;
        /**
         * This is a Long, so a missing time stays null instead of reading as 0.
         */
        private Long nextGiftTime;

        public String getPopUrl() {
            return popUrl;
        }

        public String getGiftType() {
            return giftType;
        }

        public String getPopTitle() {
            return popTitle;
        }

        public String getPopButtonDesc() {
            return popButtonDesc;
        }

        public List<PopMallData> getPopMall() {
            return popMall;
        }

        public Long getNextGiftTime() {
            return nextGiftTime;
        }
    }
}
