package com.ixneren.readerapi.beans;

/**
 * The novice gift on offer: its id ("-1" when none), type ("0" VIP, "2" book money) and the time
 * left until it can be claimed, ms.
 */
public class NovicePackInfo {

    /**
     * Time left in ms, not a timestamp: 90000 means a minute and a half to wait.
     */
    private long nextGiftTime;
    private String giftType;
    private String giftid;

    public long getNextGiftTime() {
        return nextGiftTime;
    }

    public void setNextGiftTime(long nextGiftTime) {
        this.nextGiftTime = nextGiftTime;
    }

    public String getGiftType() {
        return giftType;
    }

    /**
     * "-1" when nothing is on offer. Compare with equals.
     */
    public String getGiftid() {
        return giftid;
    }

    @Override
    public String toString() {
        return "NovicePackInfo[" + giftid + "," + giftType + "," + nextGiftTime + "]";
    }
}
