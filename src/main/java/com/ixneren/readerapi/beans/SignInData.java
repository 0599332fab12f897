package com.ixneren.readerapi.beans;

import java.util.List;

/**
 * The check-in page: this month's calendar, today and tomorrow, the gift bags, the days signed in
 * a row (totalSignDay), the missed days one may still sign (unSignDay), and the reward for signing
 * (signAmount with its text).
 */
public class SignInData {

    /**
     * Same form as CalendarInfo.getDateKey(), so today's entry in monthCalendar is found with
     * equals.
     */
    private String toDayKey;
    private List<CalendarInfo> monthCalendar;
    private CalendarInfo todayCalendar;
    private CalendarInfo tomorrowCalendar;
    private List<GiftBagInfo> signGitfbags;
    /**
     * Day counts and the amount come as text. Parse them before doing arithmetic.
     */
    private String totalSignDay;
    private String unSignDay;
    private String signAmount;
    private String signAmountDesc;

    /** Today on the server, yyyy-MM-dd. */
    public String getToDayKey() {
        return toDayKey;
    }

    public List<CalendarInfo> getMonthCalendar() {
        return monthCalendar;
    }

    public CalendarInfo getTodayCalendar() {
        return todayCalendar;
    }

    /**
     * Replaces today's entry only. The matching element of monthCalendar is a separate reference
     * unless both point at one object.
     */
    public void setTodayCalendar(CalendarInfo todayCalendar) {
        this.todayCalendar = todayCalendar;
    }

    public CalendarInfo getTomorrowCalendar() {
        return tomorrowCalendar;
    }

    public void setTomorrowCalendar(CalendarInfo tomorrowCalendar) {
        this.tomorrowCalendar = tomorrowCalendar;
    }

    public List<GiftBagInfo> getSignGitfbags() {
        return signGitfbags;
    }

    public String getTotalSignDay() {
        return totalSignDay;
    }

    /**
     * Kept as text, like the value the server sends.
     */
    public void setTotalSignDay(String totalSignDay) {
        this.totalSignDay = totalSignDay;
    }

    public String getUnSignDay() {
        return unSignDay;
    }

    public void setUnSignDay(String unSignDay) {
        this.unSignDay = unSignDay;
    }

    public String getSignAmount() {
        return signAmount;
    }

    public String getSignAmountDesc() {
        return signAmountDesc;
    }
}
