/*
 * Adds a round-trip-time score to each grade: the lower a candidate's rtt compared with the
 * slowest one in the list, the larger its share of DNSConfig.SPEEDTEST_WEIGHT.
 */
package com.lanrato.riversdk.core.net.dns.plugin.impl;

import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * 测速插件
 * */
public class SpeedTestScorePlugin extends AbstractScorePlugin {
    private static final String TAG = "SpeedTestScorePlugin";

    @Override
    public void execute(List<IPConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }

        //算出传入的IPConnectInfo中的最大rtt值
        int maxRtt = Integer.MIN_VALUE;
        for (IPConnectInfo info : infos) {
            maxRtt = Math.max(maxRtt, info.getRtt());
        }

        // rtt越小，得分越高
        float timeCoust;
        // 计算每个连接信息的测速时间
        // 公式：得分=当前得分(可能前面的插件已经计算过得分了)+插件分数
        for (IPConnectInfo info : infos) {
            timeCoust = info.getGrade();
            // 插件权重分
            float minGrade = getMinGrade();

            // 最大rtt表现最差,不加分
            if (info.getRtt() == maxRtt || maxRtt == 0) {
                //do nothing, minGrade=0
            } else {
                // 插件分数计算
                // rtt越小，得分越高
                minGrade = (maxRtt - info.getRtt()) * 1.0f / maxRtt * getWeight();
            }
            // Example with weight W and rtts 50, 100, 200: maxRtt is 200, so they add 0.75W, 0.5W
            // and 0. When maxRtt is 0, every candidate adds 0, which also avoids dividing by zero.
            info.setGrade(timeCoust + minGrade);
        }

    }

    @Override
    public int getWeight() {
        return DNSConfig.SPEEDTEST_WEIGHT;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * ScorePluginManager runs a plugin only when this returns true, so rtt has no effect on the
     * ranking while this returns false.
     */
    @Override
    public boolean isActivated() {
        // 默认不激活测速插件
        return false;
    }

}
