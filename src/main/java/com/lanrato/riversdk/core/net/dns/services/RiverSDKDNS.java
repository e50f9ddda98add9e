/*
 * Resolves host names for OkHttp by asking a fixed chain of DNS services in turn, then handing the
 * addresses to DNSManager for ordering. The chain is built once in a static block and sorted by
 * descending priority. Collections.sort is stable, so services with equal priorities keep the
 * order LocalDNS, GooglePublicDNS, CacheDNS.
 */
package com.lanrato.riversdk.core.net.dns.services;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.core.net.dns.DNSManager;
import com.lanrato.riversdk.core.net.dns.services.impl.CacheDNS;
import com.lanrato.riversdk.core.net.dns.services.impl.GooglePublicDNS;
import com.lanrato.riversdk.core.net.dns.services.impl.LocalDNS;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

/**
 * RiverSDK自定义DNS解析的入口类
 */
public class RiverSDKDNS implements Dns {

    private static final String TAG = "RiverSDKDNS";

    private static final List<IDNSService> services = new ArrayList<>();
    static {
        services.add(new LocalDNS());
        services.add(new GooglePublicDNS());
        services.add(new CacheDNS());
        // 优先级大的在前，小的在后，然后按照 DNS 服务添加的顺序查找
        Collections.sort(services, new Comparator<IDNSService>() {
            @Override
            public int compare(IDNSService o1, IDNSService o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return o2.getPriority() - o1.getPriority();
            }
        });
    }

    private List<InetAddress> queryServices(String hostname) throws UnknownHostException {
        for (IDNSService service : services) {
            LogHelper.i(TAG,"DNSService:" + service.getName()
                    + " Priority：" + service.getPriority()
                    + " state：" + service.isActivated());

            // Inactive services are skipped. An exception thrown by an active service's lookup
            // leaves this loop, so later services are not tried.
            if (!service.isActivated()) {
                continue;
            }

            List<InetAddress> list = service.lookup(hostname);
            if (list != null && list.size() > 0) {
                // 解析成功则直接返回，本地DNS的结果写入缓存
                if (service instanceof LocalDNS) {
                    // Only LocalDNS answers are passed to CacheDNS.saveCache. Answers from the
                    // other services, including CacheDNS itself, are returned without being saved.
                    CacheDNS.saveCache(hostname, DNSConfig.CACHE_TTL, list);
                }
                return list;
            }
        }
        return null;
    }
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> list = queryServices(hostname);
        if (list == null || list.size() == 0) {
            // If every service returns null or an empty list, the call ends in
            // UnknownHostException, which OkHttp's Dns contract uses to signal failure instead of
            // an empty result.
            throw new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
        }

        // 对解析结果进行选路处理
        return DNSManager.getInstance().sortInetAddressList(hostname,list);
    }

}
