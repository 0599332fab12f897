package com.ixneren.reader.util.encrypt;

import com.cysanor.common.network.CommonParams;

/** What the server is told about this install. */
public class DeviceInfo {

    private String pkgName;
    /**
     * Never cleared here: a dirty info is replaced by a new object rather than reset.
     */
    private boolean dirty;

    public DeviceInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    /** This install's info, read from the app's parameters. */
    public static DeviceInfo fromApp() {
        // The package name is read once, when the object is built.
        return new DeviceInfo(CommonParams.getParam(CommonParams.ParamType.PACKAGE_NAME));
    }

    public String getPkgName() {
        return pkgName;
    }

    /** Marks the info out of date: it is read afresh the next time it is asked for. */
    public void setDirtyFlag() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
