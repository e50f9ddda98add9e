/*
 * Contract for a domain probe: a log name, an on/off switch, and a reachability check.
 */
package com.lanrato.riversdk.core.net.host.dr.testplugins;

/**
 * 域名探测策略接口
 */
public interface IDomainTestPlugin {

    String getName();
    /**
     * 是否激活
      */
    boolean isActivated();

    /**
     * 通过策略来判断域名是否可用
     */
    boolean isAvailable(String domain);
}
