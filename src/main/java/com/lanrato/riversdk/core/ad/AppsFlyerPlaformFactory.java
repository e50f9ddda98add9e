/*
 * Builds the AppsFlyer advertising platform and its configuration for the ad plugin. build loads
 * the platform implementation by class name, and buildConfig prepares an ADConfig. The config
 * carries the API key, the enabled flag, verbose logging, a listener that only logs attribution
 * callbacks, and the user's DMA consent status when it is a recognised value. The consent value is
 * read from the UserInformation singleton each time a config is built.
 */
package com.lanrato.riversdk.core.ad;

import com.lanrato.riversdk.ad.ADConfig;
import com.lanrato.riversdk.ad.ADPlatform;
import com.lanrato.riversdk.ad.ConversionListener;
import com.lanrato.riversdk.ad.LogLevel;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerPlaformFactory implements ADPlafromFactory{

    public static final String TAG = "AppsFlyerConfigFactory";
    public static final String IS_FIRST_LAUNCH = "is_first_launch";
    public static final String AF_STATUS = "af_status";
    public static final String NON_ORGANIC = "Non-organic";
    public static final String CONSENT_ADS = "consentAds";
    private static final String PLATFORM_CLASS_NAME = "com.lanrato.riversdk.ad.AppsFlyerPlatform";

    /**
     * 构造 具体 平台提供的 SDK  接口对象
     */
    @Override
    public ADPlatform build() {
        ADPlatform aDplatform = null;
        try {
            // Any RuntimeException from the reflective lookup is caught and logged, so build
            // returns null instead of throwing, and callers must check for null.
            aDplatform = (ADPlatform) ReflectUtil.getObject(PLATFORM_CLASS_NAME);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogHelper.w(TAG , PLATFORM_CLASS_NAME + "AppsFlyerPlatform create Object failed!");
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
        config.setConversionListener(createConversionListener());
        config.setLogLevel(LogLevel.VERBOSE);
        // Consent is applied last, so the extra config map holds only the consentAds entry built
        // here.
        applyConsentConfig(config);
        return config;
    }

    private void applyConsentConfig(ADConfig config){

        String consentMode = UserInformation.getInstance().getDMAStatus();
        LogHelper.d(TAG, "consentMode = "+consentMode);
        // The test passes for any substring of "10", such as "1" or "0", and consentMode is
        // forwarded unchanged; a status like "2" adds no consent entry.
        if("10".contains(consentMode)){
            Map<String, String> consent = new HashMap<>();
            consent.put(AppsFlyerPlaformFactory.CONSENT_ADS, consentMode);
            config.setExtraConfig(consent);
        }
    }

    private ConversionListener createConversionListener(){
        // Every callback only logs, so conversion and attribution data are not stored or forwarded
        // anywhere.
        return new ConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                LogHelper.d(TAG , "Appsflyer: onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.d(TAG , "Appsflyer: onAttributionFailure");
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogHelper.d(TAG , "Appsflyer: error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogHelper.d(TAG, "Appsflyer: onInstallConversionDataLoaded conversionData size=" + conversionData.size() );
            }
        };
    }
}
