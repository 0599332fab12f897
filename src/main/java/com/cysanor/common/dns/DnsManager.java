package com.cysanor.common.dns;

import android.net.Uri;

import com.cysanor.common.utils.LogUtil;

import java.net.InetAddress;

/**
 * Resolves the server's domains ahead of use, on a background thread, so that the system's DNS
 * cache holds them when the first requests go out.
 */
public class DnsManager {

    private static final DnsManager instance = new DnsManager();

    public static DnsManager getInstance() {
        return instance;
    }

    /** Domains may be host names or URLs. */
    public void setResolveDomains(final String[] domains) {
        // Null does nothing; an empty array starts a thread that does nothing.
        if (domains == null) {
            return;
        }
        // A new thread per call. Lookups run one by one, and a failed lookup is logged and the
        // rest still run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String domain : domains) {
                    String host = domain.contains("://") ? Uri.parse(domain).getHost() : domain;
                    try {
                        InetAddress.getAllByName(host);
                    } catch (Exception e) {
                        LogUtil.warn("DnsManager", host + ": " + e);
                    }
                }
            }
        }, "dns-resolve").start();
    }
}
