package com.cysanor.common.report;

/**
 * One check point of the app's flows (StatReporter): its id, what it checks, whether the flow
 * reached it, when, and why (JSON fields as named here).
 */
public class ProcessCheckLog {

    private String signId;
    private String logContent;
    /**
     * True once StatReporter.report has marked this check point reached; a new log starts false.
     */
    private boolean exceLog;
    /**
     * Milliseconds since the epoch as a decimal string, as StatReporter.report writes it.
     */
    private String timeDate;
    private String reasonStr;

    public ProcessCheckLog(String signId, String logContent) {
        this.signId = signId;
        this.logContent = logContent;
    }

    public String getSignId() {
        return signId;
    }

    public String getLogContent() {
        return logContent;
    }

    public boolean isExceLog() {
        return exceLog;
    }

    public void setExceLog(boolean exceLog) {
        this.exceLog = exceLog;
    }

    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    public String getReasonStr() {
        return reasonStr;
    }

    public void setReasonStr(String reasonStr) {
        this.reasonStr = reasonStr;
    }
}
