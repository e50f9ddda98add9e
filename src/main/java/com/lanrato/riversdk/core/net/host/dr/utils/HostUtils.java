/*
 * Host name helpers of the domain manager.
 */
package com.lanrato.riversdk.core.net.host.dr.utils;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.NetUtil;

public class HostUtils {

    /**
     * The domain a host belongs to, i.e. its last two labels: "m.example.com" -> "example.com".
     * A host with at most two labels (or null / empty) and an IP address, which has no domain,
     * are returned as they are.
     */
    public static String getSldFromHost(String host) {
        if (TextUtils.isEmpty(host) || NetUtil.isIP(host)) {
            return host;
        }
        int last = host.lastIndexOf('.');
        if (last <= 0) {
            return host;
        }
        int secondLast = host.lastIndexOf('.', last - 1);
        return secondLast < 0 ? host : host.substring(secondLast + 1);
    }
}
