// Stand-in for the Xiaomi push SDK's AppInfoUtils: a package's install state from PackageManager.
package com.xiaomi.channel.commonutils.android;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {
    public enum PackageStatus {
        NOT_INSTALLED(0), ENABLED(1), DISABLED(2);

        private final int value;

        PackageStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static PackageStatus getPackageStatus(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).enabled
                    ? PackageStatus.ENABLED : PackageStatus.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return PackageStatus.NOT_INSTALLED;
        }
    }
}
