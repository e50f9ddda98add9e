/*
 * Tracks app-wide activity state for the SDK by acting as a delegate that a host Application
 * forwards its own callbacks to. attachBaseContext applies the saved app locale and looks up a
 * platform application object, and onCreate then stores the Application, hooks activity lifecycle
 * callbacks, forwards onCreate, schedules router setup and fills the data monitor's UI lists. The
 * lifecycle hooks keep static state that the static getters and the foreground/background
 * notifications read: the top activity, whether it is resumed, and a count of started activities.
 * attachBaseContext must run before onCreate so that mApplicationProxy is set, and getApplication
 * returns null until onCreate has run.
 */
package com.lanrato.riversdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.ad.ADPlatformManager;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.controler.IntentRequest;
import com.lanrato.riversdk.core.igniter.Task;
import com.lanrato.riversdk.core.init.InitIgniterManager;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.view.DebugTipDialog;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.router.RiverRouter;
import com.lanrato.riversdk.router.thread.RouterThreadPool;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SDK CP统一对接模式: 该类responsible for监听Activity生命周期
 */
public class RiverSDKApplicationProxy{
    public static final String TAG = "RiverSDKApplicationProxy";
    /**
     * Resolved in attachBaseContext from the resource string named PTCODE; onCreate forwards to it
     * only when it is non-null.
     */
    private BaseApplication mApplicationProxy;
    /**
     * Static, so getApplication and getContext work from any class once onCreate has stored it.
     */
    protected static Application application; // 用于代理Application的onCreate，用以SDK初始化
    /**
     * Set on both create and resume, and cleared only when this same activity is destroyed, so it
     * can still point at a paused or stopped activity.
     */
    private static Activity mCurrentActivity; // 当前最上层Activity
    /**
     * True from a resume until that same activity pauses or is destroyed; a pause of a different
     * activity leaves it unchanged.
     */
    private static boolean mCurrentActivityInForeground; //当前activity 是否在前台显示

    /**
     * Counts started activities, skipping stop/start pairs caused by configuration changes; when
     * it drops to 0 on a stop, the app is treated as backgrounded.
     */
    private int foregroundActivityCount = 0;
    /**
     * Set when a stop comes from a configuration change such as rotation; the next start clears it
     * and skips the increment, because that stop never decremented the count.
     */
    private boolean isChangingConfigActivity = false;
    /**
     * Armed in onActivityStarted while the app is not foregrounded and consumed in
     * onActivityResumed, so the foreground notification fires on the resume and not on the start.
     */
    private boolean willSwitchToForeground = false;
    private boolean isForegroundNow = false;
    /**
     * Stays true until the first foreground notification has been sent, so listeners can tell the
     * first launch from later returns.
     */
    private boolean isLaunch = true;
    /**
     * 当前activity 是否在前台显示
     * @return
     */
    public static boolean currentActivityInForeground() {
        return mCurrentActivityInForeground;
    }

    /**
     * Application 生命周期监听器，初始化
     */
    private static final CopyOnWriteArraySet<AppStatusListener> mAppStatusListeners = new CopyOnWriteArraySet<>();
    /**
     * Copy-on-write sets let callbacks register or unregister while a notify loop is iterating,
     * and that loop still sees the snapshot it started with; adding the same listener twice stores
     * it only once.
     */
    private static final CopyOnWriteArraySet<SDKLifecycleCallback> sdkLifecycleCallbacks = new CopyOnWriteArraySet<>();

    /**
     * 注册App前后台切换生命周期监听器
     * @param listener
     */
    public static void registerAppStatusListener(AppStatusListener listener) {
        // A null listener is silently ignored rather than stored.
        if (listener != null) {
            mAppStatusListeners.add(listener);
        }
    }

    /**
     * 注销App前后台切换生命周期监听器
     * @param listener
     */
    public static void unregisterAppStatusListener(AppStatusListener listener) {
        if (listener != null) {
            mAppStatusListeners.remove(listener);
        }
    }

    /**
     * 通知register注册过的 AppStatus listeners
     * @param isForeground
     * @param isLaunch
     */
    private static void notifyAppStatusListeners(boolean isForeground, boolean isLaunch) {
        if (mAppStatusListeners.size() > 0) {
            for (AppStatusListener item : mAppStatusListeners) {
                // Every listener gets either onForeground with the launch flag or onBackground;
                // the launch flag is not passed on background.
                if (isForeground) {
                    item.onForeground(isLaunch);
                } else {
                    item.onBackground();
                }
            }
        }
    }

    /**
     * 注册sdk生命周期监听
     * @param lifecycleCallback
     */
    public static void registerSDKLifecycleCallbacks(SDKLifecycleCallback lifecycleCallback){
        if(lifecycleCallback != null){
            sdkLifecycleCallbacks.add(lifecycleCallback);
        }

    }

    /**
     * 反注册SDK监听
     * @param lifecycleCallback
     */
    public static void unregisterSDKLifecycleCallbacks(SDKLifecycleCallback lifecycleCallback){
        if(lifecycleCallback != null){
            sdkLifecycleCallbacks.remove(lifecycleCallback);
        }
    }

    /**
     * 调用registerSDKLifecycleCallbacks注册的回调
     */
    public static void dispatchSDKLifecycleCallbacks(int stage){
        // With no callbacks registered, the stage is not looked at at all.
        if (sdkLifecycleCallbacks.isEmpty()) {
            return;
        }

        for(SDKLifecycleCallback lifecycleCallback : sdkLifecycleCallbacks){
            // A stage value other than the five constants matches no case, so no callback method
            // is invoked.
            switch (stage){
                case SDKLifecycleCallback.INIT_STAGE: {
                    lifecycleCallback.onInit();
                    break;
                }
                case SDKLifecycleCallback.LOGIN_STAGE: {
                    lifecycleCallback.onLogin();
                    break;
                }
                case SDKLifecycleCallback.LOGOUT_STAGE: {
                    lifecycleCallback.onLogout();
                    break;
                }
                case SDKLifecycleCallback.ENTER_SERVER_STAGE: {
                    lifecycleCallback.onEnterServer();
                    break;
                }
                case SDKLifecycleCallback.ON_DESTROY: {
                    lifecycleCallback.onDestroy();
                    break;
                }

            }
        }

    }

    /**
     * 获取应用Application
     * @return
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * 获取SDK上线文
     * 不推荐保存SDK Context的reference
     * @return 返回Context初始顺序: Application<-Activity<-null
     */
    public static Context getContext() {
        // The Application is preferred; the top activity's application context is used only before
        // onCreate has stored it, and null comes back when neither is known.
        Context context = null;
        if (application != null) {
            context = application.getApplicationContext();
        } else {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                context = activity.getApplicationContext();
            }
        }
        return context;
    }

    /**
     * 获取当前最上层的activity
     * @return
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * app前后生命周期反演活动
     */
    public interface AppStatusListener {
        void onForeground(boolean isLaunch);
        void onBackground();
    }

    /**
     * sdk生命周期
     */
    public interface SDKLifecycleCallback{
        // 表示初始化阶段
        public final static int INIT_STAGE = 1;
        // 表示登陆阶段
        public final static int LOGIN_STAGE = 2;
        // 表示登出阶段
        public final static int LOGOUT_STAGE = 3;
        // 角色进服
        public final static int ENTER_SERVER_STAGE = 4;
        // 销毁时期
        public final static int ON_DESTROY = 5;

        /**
         * sdk初始化完成回调
         */
        void onInit();
        /**
         * 登陆成功回调
         */
        void onLogin();
        /**
         * 登出成功回调
         */
        void onLogout();
        /**
         * 进服回调
         */
        void onEnterServer();

        void onDestroy();
    }

    /**
     * Application被加载的时候回调
     * @param base
     */
    public Context attachBaseContext(Application app, Context base) {
        //App启动的时候默认强制设置系统语言
        String appLanguage = SDKInformation.getInstance().getAppLanguage(base);
        // The stored language is text that must parse as an integer; an empty value skips locale
        // setup, and a non-numeric value only logs, leaving the locale unchanged.
        if (!TextUtils.isEmpty(appLanguage)) {
            try {
                UserInformation.getInstance().setAppLocale(Integer.parseInt(appLanguage));
            } catch (NumberFormatException e) {
                LogHelper.e(TAG, "NumberFormatException language=" + appLanguage);
                LogHelper.e(TAG, e.toString());
            } catch (Exception e) {
                LogHelper.e(TAG, "setAppLocale exception!!!!");
                LogHelper.e(TAG, e.toString());
            }
        }
        // The locale is applied before this call so the wrapped context reflects it; the platform
        // lookup reads its resource through this wrapped context, which is also what the host
        // should pass on.
        Context context = SDKUtil.attachBaseContext(base);
        //初始化公共Application
        mApplicationProxy = RiverSDKTransfer.getRiverSDKApplication(ResourceUtils.getString(context, "PTCODE"));

        return context;
    }

    /**
     * 获取: 返回资源Resources的代理,禁止设备提高的文字比例扩大,以防UI显示错乱
     * @param app
     * @param origin
     */
    public Resources getResources(Application app, Resources origin) {
        // The host's getResources override should return this proxy so that the font-scale limit
        // applies to every resource lookup.
        Resources resources = ResourceUtils.forbidFontChange(app, origin);
        return resources;
    }

    /**
     * 内存吃紧时候调用
     * @param app
     */
    public void onLowMemory(Application app) {

    }

    /**
     * 系统配置改变的时候回调
     * @param app
     */
    public void onConfigurationChanged(Application app, Configuration newConfig) {
        //默认强制设置系统语言，防止系统语言改变后，App 的语言未重设
        getResources(app, app.getResources());
        // Runs the same wrapping as attachBaseContext again, so a system language change does not
        // leave the app's chosen locale unapplied.
        SDKUtil.attachBaseContext(app.getApplicationContext());
    }

    /**
     * Application终止的时候回调(模拟器上调用该回调)
     * @param app
     */
    public void onTerminate(Application app) {

    }

    /**
     * OS系统低内存时候调用
     * @param app
     */
    public void onTrimMemory(Application app, int level) {

    }

    /**
     * Application系统开始加载的时候回调
     * @param app
     */
    public void onCreate(final Application app) {
        // Stored before the lifecycle hook is registered, so getContext can return the Application
        // in any callback that follows.
        application = app;
        registerActivityListener(app);
        if (mApplicationProxy != null) {
            mApplicationProxy.onCreate(app.getApplicationContext());
        }
        // Router setup runs as a main-thread igniter task, whose priority Task.run leaves alone; the
        // router is given the SDK thread pool's executor before init, so its later work runs on
        // that pool.
        Task initRouterTask = new Task("RiverRouterInit", Task.TaskPriority.MAX, true) {
            @Override
            public void execute() {
                //初始化路由router
                RouterThreadPool.getInstance().setExecutor(SDKExecutorService.getInstance().getThreadPoolExecutor());
                RiverRouter.getInstance().init(app.getApplicationContext());
            }
        };
        initRouterTask.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        InitIgniterManager.getInstance().getIgniterManager().addTask(initRouterTask).start();

        //init data monitor
        RiverDataMonitor.getInstance().init(app.getApplicationContext());
        //添加统计防屏时候忽略掉的集合: 借助sdk底部提示
        Set<String> ignoreActivity = new HashSet<>();
        // The SDK's own overlay classes and the demo package are excluded from the monitor's
        // UI-show statistics.
        ignoreActivity.add(SDKProgressDialog.class.getName());
        ignoreActivity.add(SnackBar.class.getName());
        ignoreActivity.add(DebugTipDialog.class.getName());
        //Demo demo
        ignoreActivity.add("com.lanrato.riversdk.demo");
        RiverDataMonitor.getInstance().addIgnoreUIShowList(ignoreActivity);
        //添加统计特殊UI页面:其它接入平台的activity
        Set<String> whiteUIShowList = new HashSet<>();
        //现阶段专注
        whiteUIShowList.add("com.lanrato.riversdk");
        // Entries mix full activity class names with package-style prefixes; how they are matched
        // is up to RiverDataMonitor.
        whiteUIShowList.add("com.android.billingclient.api.ProxyBillingActivity");
        whiteUIShowList.add("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        whiteUIShowList.add("com.google.android.gms.common.api.GoogleApiActivity");
        whiteUIShowList.add("com.google.firebase.auth.internal.GenericIdpActivity");
        whiteUIShowList.add("com.google.firebase.auth.internal.RecaptchaActivity");
        whiteUIShowList.add("com.facebook.FacebookActivity");
        whiteUIShowList.add("com.facebook.CustomTabMainActivity");
        whiteUIShowList.add("com.facebook.CustomTabActivity");
        whiteUIShowList.add("com.gaa.sdk.auth.SignInActivity");
        whiteUIShowList.add("com.gaa.sdk.iap.ProxyActivity");
        whiteUIShowList.add("com.twitter.sdk.android");
        whiteUIShowList.add("com.vk.api.sdk.ui");
        RiverDataMonitor.getInstance().addUIShowList(whiteUIShowList);
    }

    /**
     * 监听Activity生命周期
     * @param app
     */
    private void registerActivityListener(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                LogHelper.i(TAG, "onActivityStopped activity=" + activity);
                // A configuration-change stop is followed by a start of the recreated activity, so
                // the count is left alone and the flag makes that start skip its increment.
                if(activity.isChangingConfigurations() ) {
                    isChangingConfigActivity = true;
                    return;
                }
                // Example: A starts (1), B starts (2), A stops (1), B stops (0) and only then are
                // listeners told the app went to the background.
                foregroundActivityCount--;
                if(foregroundActivityCount == 0) {
                    isForegroundNow = false;
                    notifyAppStatusListeners(false, isLaunch);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogHelper.i(TAG, "onActivityStarted activity=" + activity);
                // Any start while the count is 0 or the app is not marked foreground arms the
                // switch, including the recreated activity's start after a configuration change.
                if(foregroundActivityCount == 0 || !isForegroundNow) {
                    willSwitchToForeground = true;
                }
                // The arming check above runs before this early return, so a configuration-change
                // start can still lead to a foreground notification.
                if(isChangingConfigActivity) {
                    isChangingConfigActivity = false;
                    return;
                }
                foregroundActivityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogHelper.i(TAG, "onActivityResumed activity=" + activity);
                ADPlatformManager.getInstance().onResume(activity);
                mCurrentActivity = activity;
                mCurrentActivityInForeground = true;
                // If the screen is not interactive, the switch stays armed and a later resume
                // after the screen turns on sends the notification.
                if (willSwitchToForeground) {
                    if (isInteractive(activity)) {
                        isForegroundNow = true;
                        LogHelper.d(TAG, "switch to foreground");
                        notifyAppStatusListeners(true, isLaunch);
                        isLaunch = false;
                    }
                }
                // Disarmed only once foreground is confirmed, so a resume with the screen off does
                // not use up the pending notification.
                if(isForegroundNow) {
                    willSwitchToForeground = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogHelper.i(TAG, "onActivityPaused activity=" + activity);
                ADPlatformManager.getInstance().onPause(activity);
                // When B resumes before A pauses, mCurrentActivity already points at B, so A's
                // pause does not clear B's foreground flag.
                if(activity.equals(mCurrentActivity)){// 说明界面跳转会前一个Activity
                    mCurrentActivityInForeground = false;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);
                // A destroyed activity that is no longer the top one leaves the current reference
                // alone.
                if (activity.equals(mCurrentActivity)) {
                    mCurrentActivity = null;
                    mCurrentActivityInForeground = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                LogHelper.i(TAG, "onActivityCreated activity=" + activity);
                //处理携带的外部Uri
                if (PackageUtil.isLaunchActivity(activity)) {
                    IntentRequest.handleInboundIntent(activity, activity.getIntent());
                }
                mCurrentActivity = activity;
            }
        });
    }


    /**
     * app是否能被用户点亮屏幕与否、判断是否唤醒屏幕
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    private boolean isInteractive(Context context) {
        // Reports whether the device screen is on and ready for interaction, as given by
        // PowerManager.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

}
