package com.ixneren.reader.util.encrypt;

/** Keeps this install's device info. */
public class ClientEncryptUtil {

    private static DeviceInfo deviceInfo;

    /** The device info, read again once it was flagged dirty. */
    public static synchronized DeviceInfo getDeviceInfo() {
        // A fresh info object starts clean, so each setDirtyFlag causes one re-read. The method is
        // synchronized, so concurrent callers share one object.
        if (deviceInfo == null || deviceInfo.isDirty()) {
            deviceInfo = DeviceInfo.fromApp();
        }
        return deviceInfo;
    }
}
