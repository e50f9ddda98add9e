/*
 * Holds the settings an ADPlatform reads during init: the key passed to the constructor, which
 * cannot change afterwards, plus a conversion listener, a start delay, an enabled flag, a log
 * level and free-form extra entries. Defaults are enabled, DEBUG logging, a delay of 0.0 and no
 * listener.
 */
package com.lanrato.riversdk.ad;

import java.util.HashMap;
import java.util.Map;

public class ADConfig {

    // 回调接口
    private ConversionListener conversionListener;
    // 延迟初始化的时长
    private double delayInitTime;
    private boolean enabled = true;
    //device key or app id
    private final String devKey;
    /**
     * setExtraConfig merges into this map and getExtraConfig hands out this same live map, so
     * platforms read keys such as environment or consentAds straight from it.
     */
    private final Map<String, String> extraConfig = new HashMap<>();
    // log level
    private LogLevel logLevel = LogLevel.DEBUG;

    public ADConfig(String devKey) {
        this.devKey = devKey;
    }

    public ConversionListener getConversionListener() {
        return conversionListener;
    }

    public double getDelayInitTime() {
        return delayInitTime;
    }

    public String getDevKey() {
        return devKey;
    }

    /**
     * 额外配置参数，如
     * Adjust：{key="environment",value=,"production","sandbox"}
     *
     * @return 扩展参数
     */
    public Map<String, String> getExtraConfig() {
        return extraConfig;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置转化监听接口
     *
     * @param conversionListener 接口
     */
    public void setConversionListener(ConversionListener conversionListener) {
        this.conversionListener = conversionListener;
    }

    public void setDelayInitTime(double delayInitTime) {
        this.delayInitTime = delayInitTime;
    }

    /**
     * 设置是否启用广告归因模块
     *
     * @param enabled 是否启用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 用来设置额外参数
     * @param params 额外参数
     */
    public void setExtraConfig(Map<String, String> params) {
        // A null map is ignored; otherwise entries are merged, so a repeated key keeps the latest
        // value, e.g. setting environment to sandbox and then to production leaves production.
        if (null == params) {
            return;
        }
        extraConfig.putAll(params);
    }

    /**
     * 设置log等级
     *
     * @param logLevel 等级枚举
     */
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
