/*
 * A scoring plugin tied to DNSConfig.SERVER_REOMM_WEIGHT. Its execute leaves every grade as it is,
 * and it reports itself inactive, so callers that check isActivated skip it.
 */
package com.lanrato.riversdk.core.net.dns.plugin.impl;

import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * 服务端推荐打分插件
 * */
public class ServerRecommScorePlugin extends AbstractScorePlugin {
    private static final String TAG = "ServerRecommScorePlugin";

    @Override
    public void execute(List<IPConnectInfo> infos) {
    }

    @Override
    public int getWeight() {
        return DNSConfig.SERVER_REOMM_WEIGHT;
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
