/*
 * Adds an error-count score to each candidate's grade: the fewer total errors a candidate has
 * compared with the worst one in the list, the more of DNSConfig.TOTAL_ERROR_COUNT_WEIGHT it gets.
 */
package com.lanrato.riversdk.core.net.dns.plugin.impl;

import com.lanrato.riversdk.core.net.dns.DNSConfig;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.List;

/**
 * 错误次数打分插件
 * */
public class ErrorCountScorePlugin extends AbstractScorePlugin {
	private static final String TAG = "ErrorCountScorePlugin";

	@Override
	public void execute(List<IPConnectInfo> infos) {
		if (infos == null || infos.size() == 0) {
			return;
		}

		//最大的错误次数
		int maxErrorCount = Integer.MIN_VALUE;
		for (IPConnectInfo ipConnectInfo : infos) {
			maxErrorCount = Math.max(maxErrorCount, ipConnectInfo.getTotalErrorCount());
		}

		// 错误次数越小，得分越高
		float errorCountScore;
		// 计算每个连接信息的错误次数得分
		// 公式：得分=当前得分(可能前面的插件已经计算过得分了)+插件分数
		for (IPConnectInfo info : infos) {
			errorCountScore = info.getGrade();
			// 插件权重分
			float minGrade = getMinGrade();

			// 如果都没有错误次数记录,则最小错误次数表现最好,给最高分
			if (maxErrorCount == 0) {
				// When no candidate has errors, every candidate gets the full weight from
				// getMaxGrade, and the worst candidate keeps getMinGrade, which is 0. Example with
				// weight W and counts 0, 2, 4: maxErrorCount is 4, so they add W, W/2 and 0.
				minGrade = getMaxGrade();
			} else if (info.getTotalErrorCount() != maxErrorCount) {
				// 插件分数计算，错误次数越少得分越高
				minGrade = (maxErrorCount - info.getTotalErrorCount()) * 1.0f / maxErrorCount * getWeight();
			}
			info.setGrade(errorCountScore + minGrade);
		}

	}

	@Override
	public int getWeight() {
		return DNSConfig.TOTAL_ERROR_COUNT_WEIGHT;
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
