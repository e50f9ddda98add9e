/*
 * Serves DNS answers from an in-memory map shared by all instances. The static saveCache fills the
 * map and clearCache empties it. lookup reads the map through loadFromCache, which drops an entry
 * once its expiry time has passed. It returns null rather than an empty list when nothing usable
 * is stored.
 */
package com.lanrato.riversdk.core.net.dns.services.impl;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.dns.model.DNSResult;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CacheDNS extends BaseDNSService {
    private static final String TAG = "CacheDNS";

    /**
     * Keyed by host name and static, so lookup and the static save and clear helpers all work on
     * one map.
     */
    private static final ConcurrentHashMap<String, DNSResult> cacheMap = new ConcurrentHashMap<>();


    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getPriority() {
        // Lowest priority value of the three services here; GooglePublicDNS returns 2 and LocalDNS
        // returns 3.
        return 1;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addressList = loadFromCache(hostname);
        if (addressList != null && addressList.size() > 0) {
            trackServiceType(getName(), hostname);
        }
        return addressList;
    }



    @Override
    public boolean isActivated() {
        return true;
    }

    @RiverLogger
    private List<InetAddress> loadFromCache(String hostName) {
        LogHelper.d(TAG, "getCache host=" + hostName);

        // A null or empty host is answered with null before the map is read.
        if (StringVerifyUtil.isEmpty(hostName)) {
            return null;
        }

        // memory
        DNSResult dnsResult = cacheMap.get(hostName);
        if (dnsResult == null) {
            LogHelper.d(TAG, "getCache not found in cacheMap!");
            return null;
        }

        LogHelper.i(TAG, "getCache result=" + StringVerifyUtil.objectToString(dnsResult));

        if (dnsResult.isExpired()) {
            LogHelper.d(TAG, "getCache memory result is expired!! currTime="
                    + System.currentTimeMillis() + " expired=" + dnsResult.getExpired());
            // Expired entries are evicted only when read here, not by a timer, so a stale entry
            // stays in the map until its host is looked up again.
            cacheMap.remove(hostName);
            return null;
        }

        // A stored entry with a null or empty list also gives null.
        if (dnsResult.getAddressList() != null && dnsResult.getAddressList().size() > 0) {
            LogHelper.d(TAG, "getCache match in memory result=" + Arrays.toString(dnsResult.getAddressList().toArray()));
            return dnsResult.getAddressList();
        } else {
            return null;
        }
    }

    /**
     * 清空缓存
     */
    public static void clearCache() {
        if (cacheMap != null && cacheMap.size() > 0) {
            cacheMap.clear();
        }
    }

    /**
     *  保存结果到缓存中
     *
     * @param hostName 域名
     * @param ttl 过期时间
     * @param addressList ip 集合
     */
    public static void saveCache(String hostName, int ttl, List<InetAddress> addressList) {
        // A null or empty list is never stored; a non-empty list replaces any earlier entry for
        // the same host.
        if (addressList != null && addressList.size() > 0) {
            LogHelper.i(TAG, "save(" + hostName + ") dns result:" + Arrays.toString(addressList.toArray()));
            // ttl is in seconds: ttl 60 saved at time T expires at T + 60000 ms. ttl * 1000 is
            // evaluated in int, so a ttl above 2147483 wraps before it is added.
            long expired = System.currentTimeMillis() + ttl * 1000;
            DNSResult dnsResult = new DNSResult(hostName, expired, addressList);
            cacheMap.put(hostName, dnsResult);
        }
    }
}
