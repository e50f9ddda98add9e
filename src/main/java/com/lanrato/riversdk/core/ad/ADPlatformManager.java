/*
 * Keeps one ad platform and its config per factory class, and sends lifecycle, event and
 * uninstall-token calls to every platform whose config is enabled. setDefaultPlatform must come
 * first: it registers the default platform, wraps its conversion listener so results reach the SDK
 * callbacks, and sets the flag that addPlatform requires. initADSDK then stores the application
 * context and initializes each enabled platform; the default platform's unique id serves
 * getUniqueId and the Adjust apps value. All state lives in the singleton, and the two maps share
 * keys and are read together in every loop.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.ADConfig;
import com.lanrato.riversdk.ad.ADPlatform;
import com.lanrato.riversdk.ad.ConversionListener;
import com.lanrato.riversdk.ad.OnEventCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 广告平台管理类
 */
public class ADPlatformManager {

    public static final String TAG = "ADPlatformManager";
    /**
     * Keys in the conversion map; when campaign splitting is on, originalCampaign keeps the
     * untouched campaign value.
     */
    public static final String KEY_CAMPAIGN = "campaign";
    public static final String KEY_ORIGINAL_CAMPAIGN = "originalCampaign";

    /**
     * Application context stored by initADSDK and used by getUniqueId; null before then.
     */
    private Context appContext;
    /**
     * Set only by setDefaultPlatform; until then addPlatform ignores every call.
     */
    private boolean initialized;
    /**
     * Both maps are keyed by the factory's runtime class, so each factory class holds at most one
     * platform and a later registration replaces the earlier one; a platform counts as active only
     * when its config here is non-null and enabled.
     */
    private Map<Class<? extends ADPlafromFactory>, ADPlatform> platforms =
            new HashMap<Class<? extends ADPlafromFactory>, ADPlatform>();
    private Map<Class<? extends ADPlafromFactory>, ADConfig> configs =
            new HashMap<Class<? extends ADPlafromFactory>, ADConfig>();
    private ADPlatform defaultPlatform;
    /**
     * Receives every successful conversion, with all values turned into strings.
     */
    private ResultCallback<Map<String,String>> riverConversionCallback;
    /**
     * Receives conversion success, after optional campaign rewriting, and conversion failure.
     */
    private ResultCallback<Map<String,String>> installConversionCallback;

    private static class InstanceHolder {
        /**
         * 静态初始化器，由JVM来保证线程安全
         */
        private static final ADPlatformManager instance = new ADPlatformManager();
    }

    /**
     * 获取单例
     * @return
     */
    public static final ADPlatformManager getInstance() {
        return InstanceHolder.instance;
    }

    private ADPlatformManager() {
    }

    /**
     * Registers an extra platform. The call is silently ignored before setDefaultPlatform, for an
     * empty apiKey or for a null factory; it is logged and dropped if the factory yields no
     * platform or no config. Platforms added after initADSDK are not initialized by it.
     */
    public void addPlatform(String apiKey,boolean useForCallback,ADPlafromFactory platformFactory) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(apiKey) || platformFactory == null) {
            return;
        }
        ADPlatform platform = platformFactory.build();
        ADConfig adConfig = platformFactory.buildConfig(apiKey,useForCallback);

        if (platform == null || adConfig == null) {
            LogHelper.w("add ADPlatftorm failed!");
            return;
        }

        // Config and platform are stored under the same key, so the loops below always find a pair
        // for each key.
        configs.put(platformFactory.getClass(),adConfig);
        platforms.put(platformFactory.getClass(),platform);
    }

    public ADPlatform getDefaultPlatform() {
        return defaultPlatform;
    }

    /**
     * Delegates to the default platform with the stored application context; returns an empty
     * string when no default platform is set or initADSDK has not stored the context yet.
     */
    public String getUniqueId() {
        if(defaultPlatform != null && appContext != null) {
            return defaultPlatform.getUniqueId(appContext);
        }
        return "";
    }

    @RiverLogger
    public void initADSDK(Context context) {
        LogHelper.d(TAG,"initADSDK context=" + context);
        // Stored before the loop because addAppsPublicData reads it through getUniqueId.
        appContext = context.getApplicationContext();
        Set<Class<? extends ADPlafromFactory>> platformFactorys = platforms.keySet();
        ADPlatform platform = null;
        for(Class<? extends ADPlafromFactory> platformFactory:platformFactorys) {
            ADConfig config = configs.get(platformFactory);
            platform = platforms.get(platformFactory);
            // Platforms without a config, or with a disabled one, are skipped here and in every
            // loop below, so they never receive init or later calls.
            if (config != null && config.isEnabled()) {
                // Runs before platform.init, so for the Adjust factory the apps value is already
                // set when that platform initializes.
                addAppsPublicData(platformFactory,config,platform);
                // Initializes with the caller's context, not appContext.
                platform.init(context,config);
            }
        }
    }

    public void onCreate(Activity activity) {
        Set<Class<? extends ADPlafromFactory>> platformFactorys = platforms.keySet();
        ADPlatform platform = null;
        for(Class<? extends ADPlafromFactory> platformFactory:platformFactorys) {
            ADConfig config = configs.get(platformFactory);
            platform = platforms.get(platformFactory);
            if (config != null && config.isEnabled()) {
                platform.onCreate(activity);
            }
        }
    }


    public void onPause(Activity activity) {
        Set<Class<? extends ADPlafromFactory>> platformFactorys = platforms.keySet();
        ADPlatform platform = null;
        for(Class<? extends ADPlafromFactory> platformFactory:platformFactorys) {
            ADConfig config = configs.get(platformFactory);
            platform = platforms.get(platformFactory);
            if (config != null && config.isEnabled()) {
                platform.onPause(activity);
            }
        }
    }

    public void onResume(Activity activity) {
        Set<Class<? extends ADPlafromFactory>> platformFactorys = platforms.keySet();
        ADPlatform platform = null;
        for(Class<? extends ADPlafromFactory> platformFactory:platformFactorys) {
            ADConfig config = configs.get(platformFactory);
            platform = platforms.get(platformFactory);
            if (config != null && config.isEnabled()) {
                platform.onResume(activity);
            }
        }
    }

    /**
     * Registers the default platform with useForCallback true, wraps its conversion listener and
     * sets initialized. It must run before addPlatform. Calling it again replaces the default
     * platform and its config under that factory class.
     */
    public void setDefaultPlatform(String apiKey, ADPlafromFactory platformFactory) {
        ADPlatform platform = platformFactory.build();
        ADConfig newConfig = platformFactory.buildConfig(apiKey,true);
        wrapConversionListener(newConfig);
        defaultPlatform = platform;
        platforms.put(platformFactory.getClass(),defaultPlatform);
        configs.put(platformFactory.getClass(),newConfig);
        initialized = true;
    }

    public void setInstallConversionResultCallback(ResultCallback<Map<String,String>> callback) {
        installConversionCallback = callback;
    }

    public void setRiverConversionCallback(ResultCallback<Map<String,String>> callback) {
        riverConversionCallback = callback;
    }

    /**
     * Overload without a completion callback.
     */
    public void trackEvent(Class<? extends ADPlafromFactory> platformFactoryClass, String eventName, Map<String, Object> data) {
        trackEvent(platformFactoryClass,eventName,data,null);
    }

    /**
     * Sends the event only when the factory class has a platform with an enabled config; otherwise
     * the call does nothing and the callback is never invoked.
     */
    public void trackEvent(Class<? extends ADPlafromFactory> platformFactoryClass,String eventName,Map<String,Object> data,OnEventCallback callback) {
        ADPlatform platform = platforms.get(platformFactoryClass);
        ADConfig config = configs.get(platformFactoryClass);
        if (platform != null && config != null && config.isEnabled()) {
            LogHelper.i(TAG,platform.getClass().getSimpleName()+
                    " eventName="+eventName+" data="+
                    (data == null?"":data.toString()));
            platform.trackEvent(eventName,data,callback);
        }
    }

    /**
     * Passes the token to every enabled platform; with a null context nothing is sent.
     */
    public void updateServerUninstallToken(Context context,String token){
        Set<Class<? extends ADPlafromFactory>> platformFactorys = platforms.keySet();
        ADPlatform platform = null;
        for(Class<? extends ADPlafromFactory> platformFactory:platformFactorys) {
            ADConfig config = configs.get(platformFactory);
            platform = platforms.get(platformFactory);
            if (config != null && config.isEnabled()) {
                if (context!=null){
                    platform.updateServerUninstallToken(context,token);
                }

            }
        }
    }

    /**
     * Only the Adjust factory gets the apps value, taken from the default platform's unique id;
     * adConfig is not read.
     */
    private void addAppsPublicData(Class<? extends ADPlafromFactory> platformFactory,ADConfig adConfig, ADPlatform platform){
        if(platformFactory == AdjustPlaformFactory.class){
            platform.addPublicData(AdParamsKey.APPS,getUniqueId());
        }
    }

    /**
     * Replaces the config's listener with a wrapper that first calls the original listener and
     * then feeds the SDK callbacks. The original listener must be non-null, because every method
     * calls it unconditionally.
     */
    private void wrapConversionListener(final ADConfig newConfig) {
        ConversionListener originalListener = newConfig.getConversionListener();
        final ConversionListener conversionListener = originalListener;
        newConfig.setConversionListener(new ConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                conversionListener.onConversionDataSuccess(conversionData);
                // Values are copied as strings and a null value becomes an empty string, e.g.
                // {is_first_launch=true, campaign=null} becomes {is_first_launch="true",
                // campaign=""}.
                Map<String,String> data = new HashMap<String, String>();
                for(String key:conversionData.keySet()) {
                    Object value = conversionData.get(key);
                    data.put(key,value != null?value.toString():"");
                }
                // The river callback receives the map before any campaign rewrite below; code 1
                // marks success.
                if (riverConversionCallback != null) {
                    riverConversionCallback.onSuccess(1,data);
                }

                if (installConversionCallback != null) {

                    // Campaign rewriting is controlled by the boolean SDK metadata flag
                    // RiverSDK.ADCampaignCB, which defaults to false.
                    boolean switchCode = SDKInformation.getInstance().getMetaDataBundle()
                            .
                                    getBoolData("RiverSDK.ADCampaignCB",false);
                    if (switchCode) {
                        if (data.containsKey(KEY_CAMPAIGN) && data.get(KEY_CAMPAIGN) != null) {
                            String dataCampaign = data.get(KEY_CAMPAIGN);
                            // Keeps only the text after the last underscore, and only when that
                            // underscore is neither first nor last: abc_123 gives campaign 123 and
                            // originalCampaign abc_123, while _123, abc_ and abc stay unchanged.
                            if (dataCampaign.contains("_")) {
                                int lastIndex = dataCampaign.lastIndexOf("_");
                                if (lastIndex > 0) {
                                    if (lastIndex + 1 < dataCampaign.length()) {
                                        data.put(KEY_CAMPAIGN, dataCampaign.substring(lastIndex + 1));
                                        data.put(KEY_ORIGINAL_CAMPAIGN, dataCampaign);
                                    }
                                }

                            }
                        }
                    }

                    installConversionCallback.onSuccess(1,data);

                    // First-launch reporting runs only when an install callback is set. The flag
                    // matches only when its string form is exactly true, and the monitor receives
                    // the raw, unconverted conversion data.
                    String isFirstLaunchStr = null;
                    Object isFirstLaunch = conversionData.get(ADPlugin.IS_FIRST_LAUNCH);
                    if(isFirstLaunch != null) {
                        isFirstLaunchStr = isFirstLaunch.toString();
                        if("true".equals(isFirstLaunchStr)) {
                            LogHelper.d(TAG,"AppsFlyer:首次启动app");
                            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func","conversion",conversionData);
                        }
                    }
                }

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                // On failure the original listener is told first, then the install callback with
                // code 0; the river callback gets no failure notice.
                conversionListener.onConversionDataFail(errorMessage);
                if (installConversionCallback != null) {
                    installConversionCallback.onFailure(0,errorMessage);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Attribution results pass straight through to the original listener and reach no
                // SDK callback.
                conversionListener.onAppOpenAttribution(attributionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                conversionListener.onAttributionFailure(errorMessage);
            }
        });
    }
}
