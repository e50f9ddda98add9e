/*
 * Adds a success-count score to each grade, equal to the candidate's total successes divided by
 * the highest count in the list, times DNSConfig.TOTAL_SUCC_COUNT_WEIGHT.
 */
package com.lanrato.riversdk.core.net.dns.plugin.impl;

import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * 成功次数打分插件
 * */
public class SuccessCountScorePlugin extends AbstractScorePlugin {
	private static final String TAG = "SuccessCountScorePlugin";

	@Override
	public void execute(List<IPConnectInfo> infos) {
		if (infos == null || infos.size() == 0) {
			return;
		}
		// 成功越频繁,得分越高
		int maxSuccCount = Integer.MIN_VALUE;
		for (IPConnectInfo info : infos) {
			maxSuccCount = Math.max(maxSuccCount, info.getTotalSuccCount());
		}

		float succCountScore;
		// 计算每个连接信息的成功次数得分
		// 公式：得分=当前得分(可能前面的插件已经计算过得分了)+插件分数
		for (IPConnectInfo info : infos) {
			succCountScore = info.getGrade();
			// 插件权重分
			float minGrade = getMinGrade();

			// A zero maximum means no candidate has succeeded, and skipping the division avoids
			// 0/0. Otherwise counts 3 and 6 with weight W add 0.5W and W, and the leader always
			// gets the full weight.
			if (maxSuccCount == 0) {//do nothing, minGrade=0 不需要额外赋值
			} else {
				// 插件分数计算，得分=总次数/最大次数*当前权重
				minGrade = info.getTotalSuccCount() * 1.0f / maxSuccCount * getWeight();
			}
			info.setGrade(succCountScore + minGrade);
		}
	}

	@Override
	public int getWeight() {
		return DNSConfig.TOTAL_SUCC_COUNT_WEIGHT;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public boolean isActivated() {
		return true;
	}
}
