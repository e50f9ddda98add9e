/*
 * Network state and address helpers: connectivity, network type, local addresses, DNS servers and
 * IP literal checks.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Each helper catches its own failures and answers with a neutral value (false, null, empty, NONE
 * or UNKNOWN) instead of throwing.
 */
public class NetUtil {

    public static final String NETWORK_NONE = "NONE";
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";
    public static final String NETWORK_5G = "5G";
    public static final String NETWORK_MOBILE = "MOBILE";
    public static final String NETWORK_UNKNOWN = "UNKNOWN";

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * This is only a character filter (hex digits, colons and dots). isIPv6Address does the real
     * parse.
     */
    private static final Pattern IPV6_PATTERN = Pattern.compile("^[0-9a-fA-F:.]+$");

    /**
     * Returns null when the service is missing or the lookup throws, and callers read that as no
     * network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasNetwork(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * NONE, WIFI, 2G, 3G, 4G, 5G, MOBILE (other mobile) or UNKNOWN.
     */
    public static String getNetWorkType(Context context) {
        // A null context skips the lookup and reports NONE, the same as a disconnected network.
        NetworkInfo info = context == null ? null : getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Active networks that are neither Wi-Fi nor mobile end as UNKNOWN, before any subtype is
        // looked at.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            // Any subtype not listed above, NETWORK_TYPE_UNKNOWN included, reports the generic
            // MOBILE.
            default:
                return NETWORK_MOBILE;
        }
    }

    public static boolean isIPv4Address(String input) {
        return input != null && IPV4_PATTERN.matcher(input).matches();
    }

    public static boolean isIPv6Address(String input) {
        // Text without a colon, or with any character the filter rejects, fails before
        // InetAddress.getByName is reached. Text that passes must then parse to an Inet6Address,
        // as "::1" does, and a parse error means false.
        if (input == null || !input.contains(":") || !IPV6_PATTERN.matcher(input).matches()) {
            return false;
        }
        try {
            return InetAddress.getByName(input) instanceof Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An IPv4 address may carry its port, as a configured host does (e.g. 127.0.0.1:18080).
     */
    public static boolean isIP(String input) {
        return isIPv4Address(input) || isIPv6Address(input) || (input != null && input.matches(".+:\\d+")
                && isIPv4Address(input.substring(0, input.lastIndexOf(':'))));
    }

    /**
     * The first non-loopback address of any interface, IPv4 or IPv6 as asked; empty when none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and addresses are visited in enumeration order, and the first address
            // that fits wins across all interfaces.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    // Any address that is not an Inet4Address counts as IPv6 here.
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        // A scoped address such as "fe80::1%wlan0" is cut at '%' and uppercased,
                        // giving "FE80::1".
                        int zone = host.indexOf('%');
                        return zone < 0 ? host.toUpperCase() : host.substring(0, zone).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces
        }
        return "";
    }

    /**
     * Returns the first non-loopback IPv4 address of any interface, whichever network that
     * interface belongs to.
     */
    public static String getLocalIpBy3G() {
        return getIPAddress(true);
    }

    private static DhcpInfo getDhcpInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getDhcpInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * DhcpInfo keeps the first octet in the low byte, so the low byte prints first: 0x0101A8C0
     * gives 192.168.1.1. The & 0xFF after each arithmetic shift keeps a top octet of 128 or more
     * from printing negative.
     */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static String getLocalIpByWifi(Context context) {
        DhcpInfo info = getDhcpInfo(context);
        return info == null ? "" : intToIp(info.ipAddress);
    }

    /**
     * The Wi-Fi gateway address.
     */
    public static String getWifiGateway(Context context) {
        DhcpInfo info = getDhcpInfo(context);
        // Unlike getLocalIpByWifi, a missing DhcpInfo gives null here, not an empty string.
        return info == null ? null : intToIp(info.gateway);
    }

    /**
     * The DNS servers of the active network.
     */
    public static String[] getDnsServer(Context context) {
        List<String> servers = new ArrayList<String>();
        // Throwable is caught, so errors as well as exceptions stop the lookup and keep whatever
        // servers were already added.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            if (properties != null) {
                for (InetAddress address : properties.getDnsServers()) {
                    servers.add(address.getHostAddress());
                }
            }
        } catch (Throwable e) {
            // no network
        }
        // The array is empty, never null, when there is no active network or it has no link
        // properties.
        return servers.toArray(new String[0]);
    }

    /**
     * Returns the same array as getDnsServer.
     */
    public static String[] getLocalDns(Context context) {
        return getDnsServer(context);
    }

    /**
     * Whether a VPN tunnel interface is up.
     */
    public static boolean isVpnConnected() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // An interface counts only when it is up and has at least one address. Its name
                // must then start with tun, ppp or pptp, as tun0 does.
                if (ni.isUp() && ni.getInterfaceAddresses().size() > 0) {
                    String name = ni.getName();
                    if (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces
        }
        return false;
    }
}
