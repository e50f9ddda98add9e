package com.lanrato.riversdk.core.net.dns.plugin;

import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * DNS选路调度打分策略插件
 */
public interface IScorePlugin {

    /**
     * 策略名称
     * @return
     */
    String getName();

    /**
     * 策略权重
     * @return
     */
    int getWeight();

    /**
     * 是否激活该策略
     * @return
     */
    boolean isActivated();

    /**
     * 执行策略算法的方法
     * @param infos
     */
    void execute(List<IPConnectInfo> infos);
}
