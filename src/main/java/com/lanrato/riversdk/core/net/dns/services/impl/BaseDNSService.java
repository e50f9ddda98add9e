/*
 * Shared base for the DNS lookup services; its trackServiceType hook has an empty body here.
 */
package com.lanrato.riversdk.core.net.dns.services.impl;

import com.lanrato.riversdk.core.net.dns.services.IDNSService;

public abstract class BaseDNSService implements IDNSService {
    private static final String TAG = "BaseDNSService";

    protected void trackServiceType(String api, String hostName) {
    }
}
