/*
 * Runs the registered speed tests in list order and skips those that are not activated. It returns
 * the first result above OCUR_ERROR, or OCUR_ERROR when no test gives one.
 */
package com.lanrato.riversdk.core.net.dns.speedtest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.dns.speedtest.impl.PingTest;
import com.lanrato.riversdk.core.net.dns.speedtest.impl.SocketTest;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestManager implements ISpeedTest {

    private static final String TAG = "SpeedTestManager";

    /** 发生错误 */
    public static final int OCUR_ERROR = -1;

    private final List<BaseSpeedTest> speedTests = new ArrayList<>();

    public SpeedTestManager() {
        // Order matters: SocketTest is tried first, and PingTest only runs when SocketTest is
        // inactive or fails.
        speedTests.add(new SocketTest());
        speedTests.add(new PingTest());
    }

    @Override
    public int speedTest(String host, String ip) {
        if (speedTests.size() == 0) {
            return OCUR_ERROR;
        }

        for (BaseSpeedTest test : speedTests) {
            if (test.isActivated()) {
                LogHelper.i(TAG, "SpeedTest:" + test.getName() + " start! isActivate：" + test.isActivated());
                // Arguments are passed in the order (host, ip), and implementations receive them
                // in that order.
                int rtt = test.speedTest(host, ip);
                LogHelper.i(TAG, "SpeedTest:" + test.getName() + " end! host:" + host + " ip:" + ip + " rtt:" + rtt);
                // Any result of 0 or more is returned at once; -1 or lower moves on to the next
                // test.
                if (rtt > OCUR_ERROR) {
                    return rtt;
                }
            }
        }

        return OCUR_ERROR;
    }
}
