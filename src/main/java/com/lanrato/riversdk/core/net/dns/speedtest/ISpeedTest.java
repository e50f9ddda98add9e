/*
 * Measures one IP for a host; SpeedTestManager accepts any result above -1.
 */
package com.lanrato.riversdk.core.net.dns.speedtest;

public interface ISpeedTest {

    int speedTest(String hostname, String ip);
}
