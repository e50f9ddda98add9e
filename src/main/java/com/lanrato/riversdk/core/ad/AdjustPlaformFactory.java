/*
 * Creates the Adjust platform by reflection from a fixed class name, tags it with device public
 * data and builds its config. The Google advertising id is added later on a background thread, so
 * it may arrive after the platform is handed back. The config's environment follows the debug
 * switch, and its conversion listener only logs attribution results.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.ADConfig;
import com.lanrato.riversdk.ad.ADPlatform;
import com.lanrato.riversdk.ad.ConversionListener;
import com.lanrato.riversdk.ad.LogLevel;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.controler.DebugController;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.HashMap;
import java.util.Map;

public class AdjustPlaformFactory implements ADPlafromFactory {

    public static final String TAG = "AdjustPlaformFactory";

    public static final String ENVIRONMENT = "environment";

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    /**
     * Loaded by reflection, so build depends on this class being present at runtime.
     */
    private static final String platformClassName = "com.lanrato.riversdk.ad.AdjustPlatform";
    @Override
    public ADPlatform build() {
        ADPlatform platform = null;
        try {
            platform = (ADPlatform) ReflectUtil.getObject(platformClassName);
            final Context context = RiverSDKApplicationProxy.getContext();
            platform.addPublicData(AdParamsKey.ANDROIDID, SDKInformation.getInstance().getDeviceID());
            platform.addPublicData(AdParamsKey.DEVICEMODEL, SDKInformation.getInstance().getDeviceModel());
            platform.addPublicData(AdParamsKey.DEVICETYPE, SDKInformation.getInstance().getDeviceType());
            platform.addPublicData(AdParamsKey.BRAND, Build.BRAND);
            addGpIdPublicData(platform,context);
        }catch (RuntimeException e) {
            e.printStackTrace();
            LogHelper.w(TAG,"AdjustPlatform create Object failed!");
        }
        return platform;
    }

    private void addGpIdPublicData(final ADPlatform platform,final Context context){
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 获取谷歌广告 id
                String gpId = SDKInformation.getInstance().getGpid();
                // Falls back to querying the advertising id when no GPID is cached; the value is
                // added even if it is still empty.
                if(TextUtils.isEmpty(gpId)) {
                    gpId = SDKInformation.getInstance().getAdvertisingId(context);
                }
                platform.addPublicData(AdParamsKey.GPID,gpId);
            }
        });
    }

    @Override
    public ADConfig buildConfig(String apiKey,boolean useForCallback) {
        ADConfig adConfig = new ADConfig(apiKey);
        adConfig.setEnabled(useForCallback);

        // Debug builds report to the sandbox environment and all other builds to production.
        String adjustEnvironment = ENVIRONMENT_SANDBOX;
        boolean isDebug = DebugController.isDebug();
        if(!isDebug) {
            adjustEnvironment = ENVIRONMENT_PRODUCTION;
        }
        Map<String,String> extraConfig = new HashMap<String, String>();
        extraConfig.put(ENVIRONMENT,adjustEnvironment);
        adConfig.setExtraConfig(extraConfig);
        // The log level is always verbose, whatever the debug switch says.
        adConfig.setLogLevel(LogLevel.VERBOSE);
        adConfig.setConversionListener(createConversionListener());

        return adConfig;
    }

    /**
     * Conversion results are ignored; only app-open attribution data and attribution failures are
     * logged.
     */
    private ConversionListener createConversionListener() {
        return new ConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }


            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                LogHelper.d(TAG, "Adjust: onAppOpenAttribution");
                if (attributionData != null) {
                    for (String key : attributionData.keySet()) {
                        LogHelper.d(TAG, "Adjust: " + key + ":" + attributionData.get(key));
                    }
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.d(TAG, "onAttributionFailure errorMessage=" + errorMessage);
            }
        };
    }
}
