/*
 * Adds a recent-failure score to each grade: candidates with no failure in the last two minutes
 * get the full DNSConfig.LAST_FAIL_TIME_WEIGHT, and the others get a share that grows with the
 * time since the failure.
 */
package com.lanrato.riversdk.core.net.dns.plugin.impl;

import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * 上次失败时间打分插件
 * */
public class LastFailedTimeScorePlugin extends AbstractScorePlugin {
	private static final String TAG = "LastFailedTimePlugin";

	@Override
	public void execute(List<IPConnectInfo> infos) {
		if (infos == null || infos.size() == 0) {
			return;
		}
		// 两分钟内没失败过的
		// 即离失败时间越久,得分越高,没失败过即最高分
		long before = DNSConfig.LAST_FAIL_TIME_EXPIRE;
		long now = System.currentTimeMillis();
		long limitTime = now - before;

		// 计算每个连接信息的上次失败分数
		// 公式：得分=当前得分(可能前面的插件已经计算过得分了)+插件分数
		for (IPConnectInfo info : infos) {
			float lastFailedTimeScore = info.getGrade();
			// 插件权重分
			float maxGrade = getMaxGrade();

			// Example: a failure 30 s ago gives 30000 / 120000 = 0.25 of the weight, and one
			// exactly 120 s ago gives the whole weight. Anything older falls through to
			// getMaxGrade.
			long lastFailedTime = info.getLastFailedTime();
			// 最近2分钟内有失败历史，才计算分数
			if (lastFailedTime >= limitTime) {
				// 离失败时间越久，得分越高
				maxGrade = (now - lastFailedTime) * 1.0f / before * getWeight();
			}
			info.setGrade(lastFailedTimeScore + maxGrade);
		}
	}

	@Override
	public int getWeight() {
		return DNSConfig.LAST_FAIL_TIME_WEIGHT;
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
