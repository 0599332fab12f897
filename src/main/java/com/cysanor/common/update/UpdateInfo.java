package com.cysanor.common.update;

/** A released version of the app (the server's update answer, as JSON fields named here). */
public class UpdateInfo {

    /**
     * Compared with the installed version by ConfigManager.isNewer; 0 when the JSON field is
     * absent.
     */
    private int versionCode;
    private String versionName;
    /**
     * When empty, showUpdate shows no prompt.
     */
    private String downloadUrl;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }
}
