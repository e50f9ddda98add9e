/*
 * Judges a domain reachable if a socket connection to port 80 succeeds within two seconds.
 */
package com.lanrato.riversdk.core.net.host.dr.testplugins.impl;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.testplugins.IDomainTestPlugin;
import com.lanrato.riversdk.core.net.utils.SocketUtil;

/**
 * {@link IDomainTestPlugin}使用Socket连接方式来判断域名是否可用
 */
public class SocketTestPlugin implements IDomainTestPlugin {

    private static final String LOG_TAG = "HostSocketTestPlugin";
    /**
     * Connect timeout in milliseconds passed to SocketUtil.connectHost.
     */
    public static final int TIMEOUT = 2 * 1000;
    public static final int SOCKET_PORT = 80;

    @Override public boolean isAvailable(String domain) {
        // 探测域名的连接时间
        int rtt = SocketUtil.connectHost(domain, SOCKET_PORT, TIMEOUT);
        LogHelper.i(LOG_TAG, "connectHost:" + domain + " rtt:" + rtt);
        // Any positive round-trip time counts as reachable; zero or a negative value is treated as
        // failure.
        return rtt > 0;
    }

    @Override public String getName() {
        return LOG_TAG;
    }

    @Override public boolean isActivated() {
        return true;
    }
}
