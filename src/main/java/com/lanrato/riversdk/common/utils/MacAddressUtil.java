/*
 * The Wi-Fi MAC address, which apps only see as the fixed 02:00:00:00:00:00 on current Android.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacAddressUtil {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * Scans the network interfaces for the one named wlan0, ignoring case, and formats its
     * hardware address. If there is no wlan0, no address or an exception, it returns DEFAULT_MAC.
     * The context argument is never read.
     */
    public static String getMacAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // Once wlan0 is found but has no readable address, the default is returned at once
                // and no later interface is checked.
                if (mac == null || mac.length == 0) {
                    return DEFAULT_MAC;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // Formatter treats a Byte as unsigned for %X, so -1 prints as FF. Each byte
                    // gives two uppercase digits, with colons only between bytes.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // no interface
        }
        return DEFAULT_MAC;
    }
}
