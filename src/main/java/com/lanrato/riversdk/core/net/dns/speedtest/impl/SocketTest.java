/*
 * Speed test that returns SocketUtil.connectHost's result for port 80 with a 1000 argument.
 * isActivated returns false, so SpeedTestManager always skips it.
 */
package com.lanrato.riversdk.core.net.dns.speedtest.impl;

import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.core.net.dns.speedtest.BaseSpeedTest;
import com.lanrato.riversdk.core.net.utils.SocketUtil;

public class SocketTest extends BaseSpeedTest {
    private static final String TAG = "SocketTest";

    @Override
    public int speedTest(String host, String ip) {
        return SocketUtil.connectHost(ip, DNSConfig.SOCKET_SPEEDTEST_PORT, DNSConfig.SPEEDTEST_TIMEOUT);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return false;
    }
}
