/*
 * Maps the active network to one of four states. Nothing connected gives NoNet, and any connection
 * that is not mobile counts as WIFI. A mobile connection is split by its subtype.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The kind of network the device is on, as the download choices need it. */
public class NetStateManager {

    public enum NetState {
        NetState_WIFI, NetState_4G, NetState_GPRS, NetState_NoNet
    }

    public static NetState getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NetState_NoNet;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetState.NetState_WIFI;
        }
        // LTE or NR gives 4G; any other mobile subtype, such as EDGE or HSPA, gives GPRS.
        int sub = info.getSubtype();
        return sub == TelephonyManager.NETWORK_TYPE_LTE || sub == TelephonyManager.NETWORK_TYPE_NR
                ? NetState.NetState_4G : NetState.NetState_GPRS;
    }
}
