/*
 * Adds a name and an on/off switch to ISpeedTest, both used by SpeedTestManager's loop.
 */
package com.lanrato.riversdk.core.net.dns.speedtest;

public abstract class BaseSpeedTest implements ISpeedTest {

    public abstract String getName();

    public abstract boolean isActivated();
}
