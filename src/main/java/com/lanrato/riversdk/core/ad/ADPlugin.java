/*
 * Configures the ad platforms from the SDK config and keeps the apps identifier used by the rest
 * of the SDK. initAdSdk must run first: it validates its inputs, registers the AppsFlyer default
 * platform, optionally adds TikTok, and initializes them through ADPlatformManager.
 * notifyInitFinished and the lifecycle methods then forward resume and create events. getApps,
 * setApps, onCreate and onResume refresh a static apps value from memory, persisted storage or the
 * default platform's unique id.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ADPlugin {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ADPlugin instance;

    public static final String TAG = "ADPlugin";
    // AppsFlag 首次启动
    public static final String IS_FIRST_LAUNCH = "is_first_launch";

    // AppsFlag 首次非自然量标记
    public static final String NON_ORGANIC = "Non-organic";

    // AppsFlag 是否首次启动app的标记
    public static final String FIRST_RUN_FLAG = "FirstRunFlag" ;

    // 当前时间
    public static final String CURRENT_TIME = "current_time";

    // 应用安装时间
    public static final String INSTALL_TIME = "install_time";

    // 当前安装状态
    public static final String AF_STATUS = "af_status";

    /**
     * SDK config saved by initAdSdk and read for the AppsFlyer key and the TikTok app id.
     */
    private DataMap configMap;

    /**
     * Request bundle saved by initAdSdk and passed to the tracker manager in onCreate; being
     * static, it is shared process-wide.
     */
    private static Bundle requestBundle;
    private LoginDao loginDao = new LoginDao();
    /**
     * Cached apps value shared process-wide; null or empty until one of the lookups below fills
     * it.
     */
    private static String apps;

    private ADPlugin() {

    }

    public static ADPlugin getInstance() {
        if (instance == null) {
            synchronized (ADPlugin.class) {
                if (instance == null) {
                    instance = new ADPlugin();
                }
            }
        }

        return instance;
    }

    /**
     * Looks up apps in three steps and stops at the first non-empty result: the cached value, then
     * the value persisted by LoginDao, then the default platform's unique id. Each lookup
     * overwrites the cache.
     */
    public String getApps(){
        if(StringVerifyUtil.isNotEmpty(apps)){
            LogHelper.i(TAG,"getApps use memory mApps=" +apps);
            return apps;
        }
        Context context = RiverSDKApplicationProxy.getContext();
        // Without an application context the cached value is returned as is, which may be null or
        // empty.
        if(context == null) {
            return apps;
        }
        //从SP里面获取apps
        if(loginDao != null){
            apps = loginDao.getApps(context);
            if(StringVerifyUtil.isNotEmpty(apps)){
                LogHelper.i(TAG,"getApps use sp mApps=" + apps);
                return apps;
            }
        }
        apps = ADPlatformManager.getInstance().getUniqueId();
        LogHelper.i(TAG,"getApps use api mApps=" + apps);
        // A null unique id is returned as an empty string, while the cache itself keeps null.
        return apps == null ? "" : apps;
    }

    /**
     * 获取推送的token并上传到服务器
     * @param context
     */
    public void getPushTokenAndUpload(final Context context) {

        // On success the token goes to every enabled platform's uninstall tracking; failures are
        // ignored.
        FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogHelper.d(TAG,"Firebase token=" + data);
                ADPlatformManager.getInstance().updateServerUninstallToken(context,data);
            }

            @Override
            public void onFailed(int errorCode,String errorMessage) {

            }

        });

    }

    @RiverLogger
    public void initAdSdk(Context appContext, DataMap sdkConfigMap, Bundle request_bundle) {
        LogHelper.d(TAG, "initAdSdk context=" + appContext + " sdkConfigMap=" +sdkConfigMap + " requestBundle=" + request_bundle);
        // Both inputs are required; a null or empty map or bundle throws IllegalArgumentException
        // before any state changes.
        if (sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }

        if (request_bundle == null || request_bundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        this.requestBundle = request_bundle;
        this.configMap = sdkConfigMap;

        //AppsFlyer的默认设置
        String appFlyerKey = configMap.getStringData("APPFLYER_KEY");
        // The default platform is set first because it enables addPlatform; registering TikTok
        // before it would be ignored.
        ADPlatformManager.getInstance().setDefaultPlatform(appFlyerKey,new AppsFlyerPlaformFactory());

        String tiktokAppId = configMap.getStringData("TIKTOK_APP_ID");
        // TikTok is enabled only with a non-empty app id; with an empty id, addPlatform drops the
        // registration entirely.
        boolean useForTracking = StringVerifyUtil.isNotEmpty(tiktokAppId);
        ADPlatformManager.getInstance().addPlatform(tiktokAppId,useForTracking,new TiktokPlatformFactory());


        // Initializes every registered, enabled platform, so it must follow both registrations
        // above.
        ADPlatformManager.getInstance().initADSDK(appContext);
    }

    /**
     * 通知初始化完成相关接口
     */
    public void notifyInitFinished(Application app) {
        //处理AppsFlyer统计无法获取当前Activity的情况
        findAppsFlyerCallbacks(app);

        // Posted to the main thread so that, once init is done, all enabled platforms see a resume
        // with the current activity.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                ADPlatformManager.getInstance().onResume(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }


    /**
     * A null context falls back to the current activity; any other context must be an Activity, or
     * the cast throws ClassCastException. Requires initAdSdk first, since the tracker manager
     * receives the request bundle saved there.
     */
    public void onCreate(Context context) {
        Activity activity;
        if(context == null) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }else {
            activity = (Activity)context;
        }

        ADPlatformManager.getInstance().onCreate(activity);
        // Refreshes the cached apps value from the default platform after the platforms have seen
        // onCreate.
        apps = ADPlatformManager.getInstance().getUniqueId();

        // 初始化Tracker接口
        SDKTrackerManager.onCreate(activity.getApplicationContext(),requestBundle);
    }

    public void onStart(Activity activity) {
    }

    /**
     * Refreshes the cached apps value from the default platform on every resume.
     */
    public void onResume(Context context) {

        if(context == null) {
            RiverSDKApplicationProxy.getCurrentActivity();
        }

        // 记录本次的apps
        apps = ADPlatformManager.getInstance().getUniqueId();
    }

    /**
     * 记录本次的apps并保存
     * @param context
     */
    public void setApps(Context context){
        // The cache is refreshed first, so getApps below returns it when non-empty, and otherwise
        // falls back to storage and the platform before the value is persisted.
        apps = ADPlatformManager.getInstance().getUniqueId();
        if (loginDao != null){
            loginDao.setApps(context.getApplicationContext(),getApps());
        }
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    @SuppressWarnings({ "unchecked" })
    private void findAppsFlyerCallbacks(Application app){
        //处理AppsFlyer统计无法获取当前Activity的情况
        try {
            if(app != null) {
                // Reads Application's private callback list by reflection; any failure, such as a
                // missing field or a different list type, is caught and only printed.
                Field ActivityLifecycleCallbacksField = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                ActivityLifecycleCallbacksField.setAccessible(true);
                Object mActivityLifecycleCallbacksObj = ActivityLifecycleCallbacksField.get(app);
                if(mActivityLifecycleCallbacksObj == null){
                    return;
                }
                ArrayList list = (ArrayList)mActivityLifecycleCallbacksObj;
                // Iterates over a copy, so the live framework list is never walked directly.
                CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> mActivityLifecycleCallbacksList = new CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>();
                mActivityLifecycleCallbacksList.addAll((ArrayList<Application.ActivityLifecycleCallbacks>)list);

                if(!mActivityLifecycleCallbacksList.isEmpty()) {
                    for(Application.ActivityLifecycleCallbacks callback : mActivityLifecycleCallbacksList) {
                        Package temPackage = callback.getClass().getPackage();
                        if(temPackage == null) {
                            LogHelper.d(TAG, "Current Package Class:" + callback.getClass());
                            continue;
                        }
                        String packageName = temPackage.getName();
                        LogHelper.d(TAG, "ActivityLifecycleCallbacks packageName:" + packageName);
                        // Only the first callback whose package name contains appsflyer is
                        // replayed.
                        if (packageName.contains("appsflyer")) {
                            resumeCallbackOnMainThread(callback);
                            break;
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Replays onActivityResumed on the main thread with whatever activity is current when the task
     * runs.
     */
    private void resumeCallbackOnMainThread(final Application.ActivityLifecycleCallbacks callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

}
