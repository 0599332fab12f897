package com.ixneren.readerapi.beans;

/**
 * One day of the check-in calendar. signStatus is one of SignInManager.EnumSignInStatus's codes;
 * the day's gift is gitfbagMoney times gitfMultiple of gitfbagName.
 */
public class CalendarInfo {

    /**
     * yyyy-MM-dd, the same form as SignInData.getToDayKey(), so today is found by plain string
     * equality.
     */
    private String dateKey;
    private String day;
    private boolean currentMonth;
    /**
     * A String code, so compare it with equals.
     */
    private String signStatus;
    private String gitfbagName;
    private int gitfbagMoney;
    /**
     * Multiplies gitfbagMoney: money 5 with multiple 3 gives 15.
     */
    private int gitfMultiple;
    private boolean vipSign;

    /** yyyy-MM-dd. */
    public String getDateKey() {
        return dateKey;
    }

    /** The day of the month as shown. */
    public String getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public String getGitfbagName() {
        return gitfbagName;
    }

    public void setGitfbagName(String gitfbagName) {
        this.gitfbagName = gitfbagName;
    }

    public int getGitfbagMoney() {
        return gitfbagMoney;
    }

    public int getGitfMultiple() {
        return gitfMultiple;
    }

    /** True when a VIP may sign this missed day in later. */
    public boolean isVipSign() {
        return vipSign;
    }
}
