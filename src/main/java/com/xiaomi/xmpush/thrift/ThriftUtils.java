/*
 * Converts Thrift packets to and from binary-protocol bytes, and packs an app's package status
 * with Wi-Fi and mobile availability into one short flag value.
 */
package com.xiaomi.xmpush.thrift;

import android.content.Context;

import com.xiaomi.channel.commonutils.android.AppInfoUtils;
import com.xiaomi.channel.commonutils.logger.Logger;
import com.xiaomi.channel.commonutils.network.NetworkStatus;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

public class ThriftUtils {
    public static short getNetworkFlags(Context context, String pkg) {
        // Sums the status value with 4 for Wi-Fi and 8 for mobile, so a status of 1 with both
        // networks available gives 13.
        return (short) (AppInfoUtils.getPackageStatus(context, pkg).getValue() + (NetworkStatus.isWifiAvailable(context) ? 4 : 0) + (NetworkStatus.isMobileAvailable(context) ? 8 : 0));
    }

    public static <T extends TBase<T, ?>> void deserialize(T packet, byte[] bytes) throws TException {
        if (bytes == null) {
            throw new TException("the message byte is empty.");
        }
        // String and container length limits are set to the input length, so no declared size can
        // exceed the bytes actually received.
        new TDeserializer(new TBinaryProtocol.Factory(true, true, bytes.length, bytes.length)).deserialize(packet, bytes);
    }

    public static <T extends TBase<T, ?>> byte[] serialize(T packet) {
        byte[] msgBytes = null;
        // A null packet, or a TException that is logged rather than thrown, makes this return
        // null.
        if (packet != null) {
            try {
                msgBytes = new TSerializer(new TBinaryProtocol.Factory()).serialize(packet);
            } catch (TException e) {
                Logger.error("convertThriftObjectToBytes catch TException.", e);
            }
        }
        return msgBytes;
    }
}
