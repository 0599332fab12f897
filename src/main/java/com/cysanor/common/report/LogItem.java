/*
 * Plain statistics record that ReportManager fills through the setters and turns into JSON with
 * Gson, so the field names become the keys sent to the server.
 */
package com.cysanor.common.report;

/**
 * One statistics record: page/feature (pft), position (pfp), data id (did), message, time.
 */
public class LogItem {

    private String pft;
    private String pfp;
    private String did;
    private String msg;
    /**
     * Stamped when the record is created, not when it is uploaded.
     */
    private long time = System.currentTimeMillis();

    public LogItem() {
    }

    public LogItem(String pft, String pfp) {
        this.pft = pft;
        this.pfp = pfp;
    }

    public void setPft(String pft) {
        this.pft = pft;
    }

    public void setPfp(String pfp) {
        this.pfp = pfp;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
