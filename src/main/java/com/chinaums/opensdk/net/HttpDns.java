/*
 * Resolves host names for OkHttp. A host in the configured list may be answered from an IP string.
 * Otherwise, or when that step throws, the lookup goes to the system resolver.
 */
package com.chinaums.opensdk.net;

import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dns;

/**
 * 自定义Httpdns
 */

public class HttpDns implements Dns {
    /**
     * Only read after construction, by lookup on whatever threads OkHttp calls it from.
     */
    private CopyOnWriteArrayList<String> mHostList = new CopyOnWriteArrayList<>();

    public HttpDns(List<String> hostList) {
        // The entries are copied, so later changes to the caller's list do not change which hosts
        // match.
        mHostList.addAll(hostList);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A null host is reported as UnknownHostException rather than reaching contains or the
        // system resolver.
        if (hostname == null) {
            throw new UnknownHostException("host == null");
        }

        if (mHostList != null && mHostList.contains(hostname)) {
            try {
                String ip = "";
                if (!TextUtils.isEmpty(ip)) {
                    List<InetAddress> inetAddresses = new ArrayList<>();
                    inetAddresses.add(InetAddress.getByName(ip));
                    Log.d("httpdns", "HttpDns hint, host:" + hostname + "  ip:" + ip);
                    return inetAddresses;
                }
            } catch (Exception e) {
            }
        }
        // Hosts not in the list, and listed hosts without a returned address, are resolved by the
        // platform resolver.
        return Dns.SYSTEM.lookup(hostname);
    }

}
