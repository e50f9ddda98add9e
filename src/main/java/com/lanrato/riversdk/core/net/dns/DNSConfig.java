/*
 * Holds the fixed values for DNS selection: the refresh period, the success and failure expiry
 * windows, lookup and speed-test timeouts, cache settings and the scoring weights.
 */
package com.lanrato.riversdk.core.net.dns;

public final class DNSConfig {

    /**
     * 更新间隔
     */
    public static final int CONFIG_UPDATE_PERIOD = 5 * 60 * 1000;

    /**
     * 1 day, unit: ms
     */
    public static final long LAST_SUCC_TIME_EXPIRE = 1000 * 60 * 60 * 24;


    /**
     * 2 minutes, unit: ms
     */
    public static final long LAST_FAIL_TIME_EXPIRE = 1000 * 60 * 2;

    public static final int LOCAL_DNS_LOOKUP_TIMEOUT = 3000;

    public static final String GOOGLE_DNS_API = "https://dns.google/resolve";

    public static final int GOOGLE_DNS_LOOKUP_TIMEOUT = 3000;

    public static final int CACHE_DAY = 1;

    public static final int CACHE_TTL = 90;

    public static final int SOCKET_SPEEDTEST_PORT = 80;

    public static final int SPEEDTEST_TIMEOUT = 1000;

    /**
     * SPEEDTEST_WEIGHT has no initializer, so it is 0, and the six weights together sum to 100.
     */
    public static int SPEEDTEST_WEIGHT;
    public static int SERVER_REOMM_WEIGHT = 0;
    public static int LAST_SUCC_TIME_WEIGHT = 35;
    public static int LAST_FAIL_TIME_WEIGHT = 35;
    public static int TOTAL_SUCC_COUNT_WEIGHT = 15;
    public static int TOTAL_ERROR_COUNT_WEIGHT = 15;

}
