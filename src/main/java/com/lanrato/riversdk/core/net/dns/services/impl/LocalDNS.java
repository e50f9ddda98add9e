/*
 * Resolves with OkHttp's Dns.SYSTEM resolver inside a task on the SDK executor, and the calling
 * thread blocks until that task ends. Failures, including an UnknownHostException from the
 * resolver, are logged and returned as null rather than rethrown.
 */
package com.lanrato.riversdk.core.net.dns.services.impl;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.net.dns.DNSConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import okhttp3.Dns;

public class LocalDNS extends BaseDNSService {
    private static final String TAG = "LocalDNS";

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException{
        Future<List<InetAddress>> future = SDKExecutorService.getInstance().executeAsync(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                long mStart = System.currentTimeMillis();
                List<InetAddress> result = Dns.SYSTEM.lookup(hostname);
                LogHelper.d(TAG, "lookup(" + hostname + ") cost:" + (System.currentTimeMillis() - mStart));

                // Runs on the executor thread, and tracking happens only when the resolver
                // returned addresses.
                if (result != null && result.size() > 0) {
                    trackServiceType(getName(), hostname);
                }
                return result;
            }
        }, DNSConfig.LOCAL_DNS_LOOKUP_TIMEOUT, null);

        // Stays null unless the task finished normally, so callers must handle null as well as an
        // empty list.
        List<InetAddress> ret = null;
        try {
            // This get has no timeout of its own, unlike GooglePublicDNS's three-second wait.
            ret = future.get();
        } catch (Exception e) {
            LogHelper.w(TAG, "Broken system behaviour for dns lookup of '" + hostname + "'");
            LogHelper.w(TAG, e);
        }

        return ret;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
