/*
 * Base for the scoring plugins: getWeight is the highest share a plugin can add, and 0 is the
 * lowest.
 */
package com.lanrato.riversdk.core.net.dns.plugin.impl;

import com.lanrato.riversdk.core.net.dns.plugin.IScorePlugin;

/**
 * 打分插件抽象类,主要定义默认得分(即权重分)
 * */
abstract class AbstractScorePlugin implements IScorePlugin {
	/**
	 * 权重得分
	 * @return
	 */
	public float getMaxGrade() {
		return getWeight();
	}

	/**
	 * 默认最低得分
	 * @return
	 */
	public float getMinGrade() {
		return 0;
	}
}
