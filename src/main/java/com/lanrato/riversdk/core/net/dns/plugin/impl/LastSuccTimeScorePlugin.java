/*
 * Adds a recent-success score to each grade, scaled linearly across the last 24 hours by
 * DNSConfig.LAST_SUCC_TIME_WEIGHT; candidates without a success in that window add nothing.
 */
package com.lanrato.riversdk.core.net.dns.plugin.impl;

import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * 上次成功时间打分插件
 * */
public class LastSuccTimeScorePlugin extends AbstractScorePlugin {
	private static final String TAG = "LastSuccTimeScorePlugin";

	@Override
	public void execute(List<IPConnectInfo> infos) {
		if (infos == null || infos.size() == 0) {
			return;
		}

		// 24小时内成功过的
		// 即离成功时间越近,得分越高
		long before = DNSConfig.LAST_SUCC_TIME_EXPIRE;
		long limitTime = System.currentTimeMillis() - before;

		float scoreByLastSuccTime;
		// 计算每个连接信息的上次成功时间
		// 公式：得分=当前得分(可能前面的插件已经计算过得分了)+插件分数
		for (IPConnectInfo info : infos) {
			scoreByLastSuccTime = info.getGrade();
			// 插件权重分
			float minGrade = getMinGrade();

			long lastSuccTime = info.getLastSuccTime();
			// 最近24小时有过成功历史，才计算分数
			if (lastSuccTime > limitTime) {
				// The fraction is how far lastSuccTime lies inside the 86,400,000 ms window. A
				// success just now gives nearly the full weight, and one 6 hours ago gives 18/24 =
				// 0.75 of it.
				minGrade = (lastSuccTime - limitTime) * 1.0f / before * getWeight();
			}
			info.setGrade(scoreByLastSuccTime + minGrade);
		}
		
	}

	@Override
	public int getWeight() {
		return DNSConfig.LAST_SUCC_TIME_WEIGHT;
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
