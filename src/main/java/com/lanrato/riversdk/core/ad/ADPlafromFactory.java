/*
 * Contract for building an ad platform instance and its config from an API key.
 */
package com.lanrato.riversdk.core.ad;

import com.lanrato.riversdk.ad.ADConfig;
import com.lanrato.riversdk.ad.ADPlatform;

/**
 * 广告平台工厂类接口
 */
public interface ADPlafromFactory {
    ADPlatform build();
    ADConfig buildConfig(String apiKey,boolean useForCallback);
}
