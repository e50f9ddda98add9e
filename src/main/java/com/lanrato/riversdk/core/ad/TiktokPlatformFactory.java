/*
 * Builds the TikTok advertising platform by loading its implementation class by name. It returns
 * null after logging if that lookup throws a RuntimeException. The matching config holds only the
 * API key, the enabled flag and verbose logging, with no conversion listener and no consent
 * settings.
 */
package com.lanrato.riversdk.core.ad;

import com.lanrato.riversdk.ad.ADConfig;
import com.lanrato.riversdk.ad.ADPlatform;
import com.lanrato.riversdk.ad.LogLevel;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;

public class TiktokPlatformFactory implements ADPlafromFactory {

    public static final String TAG = "AppsFlyerConfigFactory";
    private static final String PLATFORM_CLASS_NAME = "com.lanrato.riversdk.ad.TiktokPlatform";

    /**
     * 构造 具体 平台提供的 SDK  接口对象
     */
    @Override
    public ADPlatform build() {
        ADPlatform aDplatform = null;
        try {
            aDplatform = (ADPlatform) ReflectUtil.getObject(PLATFORM_CLASS_NAME);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogHelper.w(TAG, "TiktokPlatform create Object failed!");
        }
        return aDplatform;
    }

    /**
     * 构造 具体 平台提供的 SDK  接口参数配置对象
     */
    @Override
    public ADConfig buildConfig(String apiKey, boolean enabled) {
        ADConfig config = new ADConfig(apiKey);
        config.setEnabled(enabled);
        config.setLogLevel(LogLevel.VERBOSE);
        return config;
    }
}
