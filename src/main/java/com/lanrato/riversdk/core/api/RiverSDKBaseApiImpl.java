/*
 * Provides the shared base of the SDK's public API. It forwards Activity lifecycle events to
 * ADPlugin and the share managers, reloads SDKInformation and UserInformation on every resume, and
 * clears login, share and job state on destroy. Purchases go from the sqSDKInAppPurchase overloads
 * through createPurchaseInfo or convertPurchaseInfo into handlePurchase. handlePurchase runs
 * verifyPurchase, registers a wrapped PURCHASE callback and hands off to the business object held
 * by PurchaseBuinessHolder. The only instance state, roleData, is filled by the ENTER_SERVER
 * event, cleared on init, login, logout and destroy, and read by the foreground purchase-history
 * check. Many API methods only log, and subclasses must supply the purchase business through
 * ICreatePurchaseBusiness.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.auth.actions.AuthAction;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.CallbackUtils;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.controler.IntentRequest;
import com.lanrato.riversdk.core.eventbus.ISubscriber;
import com.lanrato.riversdk.core.eventbus.RiverEventBus;
import com.lanrato.riversdk.core.eventbus.model.EventMessage;
import com.lanrato.riversdk.core.eventbus.model.SDKEvent;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.jobservice.RiverJobManager;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseBusinessImpl;
import com.lanrato.riversdk.core.purchase.manager.PurchaseBuinessHolder;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.util.ErrorMsgHandler;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.view.ExitDialog;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.router.RiverRouter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sdk 接口基础实现，处理和业务无关的逻辑，例如生命周期、初始化等<br>
 */
@RiverLogger
public abstract class RiverSDKBaseApiImpl implements RiverSDKBaseApi, PurchaseBuinessHolder.ICreatePurchaseBusiness {
    /**
     * Log tag shared by every LogHelper call in this class, including the listeners created in the
     * constructor.
     */
    public static final String TAG = "RiverSDKBaseApiImpl";

    /**
     * Holds the last role received through the ENTER_SERVER event. It is null until one arrives
     * and is set back to null by the init, login, logout and destroy lifecycle callbacks. It is
     * volatile so that a write from one callback is visible to the foreground listener, whichever
     * thread each of them runs on.
     */
    private volatile RoleData roleData = null;

    public RiverSDKBaseApiImpl() {
        // This instance is registered as the factory with PurchaseBuinessHolder before any
        // listener is set up, because the foreground listener below reaches the purchase business
        // through getPurchaseBusiness().
        PurchaseBuinessHolder.init(this);

        // Resets roleData at every session boundary, so a later purchase-history check never
        // receives a role left over from an earlier login. onEnterServer does nothing here because
        // the role arrives through the event-bus subscription instead.
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(new RiverSDKApplicationProxy.SDKLifecycleCallback() {
            @Override
            public void onInit() {
                roleData = null;
            }

            @Override
            public void onLogin() {
                roleData = null;
            }

            @Override
            public void onLogout() {
                roleData = null;
            }

            @Override
            public void onEnterServer() {
            }

            @Override
            public void onDestroy() {
                roleData = null;
            }
        });

        /**
         * Subscribe RoleData EventBus
         */
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<RoleData>(ThreadMode.POSTING, "ENTER_SERVER", true, false, 0L, false) {
            // Each ENTER_SERVER message replaces the cached role, so the last role posted wins. A
            // null payload would also be stored as is.
            @Override
            public void onReceive(RoleData roleData) {
                RiverSDKBaseApiImpl.this.roleData = roleData;
            }
        });

        RiverSDKApplicationProxy.registerAppStatusListener(new RiverSDKApplicationProxy.AppStatusListener() {
            @Override
            public void onForeground(boolean isLaunch) {
                // Runs on every return to the foreground. The purchase-history check is made with
                // the current top Activity from RiverSDKApplicationProxy.
                LogHelper.i(TAG, "AppStatusListener onForeground isLaunch=" + isLaunch);
                //游戏启动不触发
                if (!isLaunch) {
                    // Skipped when isLaunch is true, so only a return from background triggers the
                    // check. roleData may still be null here if no ENTER_SERVER event has been
                    // posted since the last reset, and it is passed through unchanged.
                    getPurchaseBusiness().checkPurchaseHistory(RiverSDKApplicationProxy.getCurrentActivity(), roleData);
                }
            }

            @Override
            public void onBackground() {
                LogHelper.i(TAG, "AppStatusListener onBackground.");
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Activity activity) {
        // Logs the app's key hash, then hands the Activity's launching Intent to IntentRequest
        // before starting ADPlugin. onNewIntent below only logs, so only the intent seen here
        // reaches IntentRequest.
        LogHelper.d(TAG, "onCreate activity=" + activity);
        LogHelper.i(TAG, "the app keyhash: " + PackageUtil.getKeyHash(activity));
        //Start DeepLink
        IntentRequest.handleInboundIntent(activity, activity.getIntent());
        //Start Ad SDK
        ADPlugin.getInstance().onCreate(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void onStart(Activity activity) {
        // Like onResume, onPause, onStop and onDestroy, this forwards to the ADPlugin hook with
        // the same name, so the ad plugin follows the Activity's own lifecycle.
        LogHelper.d(TAG, "onStart activity=" + activity);
        ADPlugin.getInstance().onStart(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume(Activity activity) {
        // The ADPlugin hook runs first. Configuration and user information are then reloaded on
        // every resume, not only once, so later calls such as createPurchaseInfo and handleInit
        // read fresh values. The config source is named by a fully qualified class-name string,
        // which the compiler does not check, so moving or renaming that class means updating the
        // string too.
        LogHelper.d(TAG, "onResume activity=" + activity);
        // onResume广告sdk
        ADPlugin.getInstance().onResume(activity);

        // 每次进入重新加载配置信息
        SDKInformation.getInstance().reInitData(activity, "com.lanrato.riversdk.core.config.SDKConfig");

        // 初始化用户信息
        UserInformation.getInstance().init(activity);

        // 恢复外屏打印
        LogHelper.resumePrint(activity.getApplicationContext());
    }

    /** {@inheritDoc} */
    @Override
    public void onStop(Activity activity) {
        // Only logs and forwards to ADPlugin. Nothing else is paused or released when the Activity
        // stops.
        LogHelper.d(TAG, "onStop activity=" + activity);
        ADPlugin.getInstance().onStop(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void onRestart(Activity activity) {
        // onRestart and onNewIntent only log. A subclass that needs them, for example to route a
        // new deep-link intent, has to override them.
        LogHelper.d(TAG, "onRestart activity=" + activity);
    }

    /** {@inheritDoc} */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // The new intent is not passed to IntentRequest, unlike the launching intent in onCreate.
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        ADPlugin.getInstance().onPause(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy(final Activity activity) {
        // Teardown order: SDK lifecycle callbacks are dispatched first, then the router and ad
        // plugin are destroyed, then SDKInformation, UserInformation and realtime login data are
        // cleared, share callbacks are disposed and all RiverJobManager jobs are cancelled. Calls
        // made after this see the cleared SDKInformation and UserInformation.
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        // 释放sdk生命周期相关的资源
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(5);
        // router destroy
        RiverRouter.getInstance().destroy();
        // ad destroy
        ADPlugin.getInstance().onDestroy(activity);

        // 清除登录数据
        SDKInformation.getInstance().clearData();
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());
        // The realtime login data is cleared with the application context, like UserInformation
        // just above, so the Activity itself is not passed into these stores.
        new LoginDao().clearRealtimeLoginData(activity.getApplicationContext());

        SocialShareManager.getInstance().dispose(activity.getApplicationContext()); //销毁事件系统分享回调
        FacebookShare.getInstance().dispose(activity.getApplicationContext());  //销毁fb分享Facebook回调

        //销毁RiverJobManager中所有job
        RiverJobManager.getInstance().cancelAll();
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Both share managers get every activity result, whatever its requestCode. Each of them
        // has to recognise its own request codes and ignore the rest.
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode+ " data=" + data);
        // SNS 活动返回
        SocialShareManager.getInstance().onActivityResult(activity,requestCode,resultCode,data);
        // fb分享返回
        FacebookShare.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKInit(final Activity activity) {
        // Delegates to the two-argument sqSDKInit with a null callback. That overload is the one
        // subclasses implement.
        LogHelper.d(TAG, "sqSDKInit activity=" + activity);
        sqSDKInit(activity, null);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKLogout(Context context, UserType userType, SDKCallback callback) {
        // Only logs. Concrete subclasses provide the actual logout.
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " userType=" + userType + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKSetGameVersion(String version) {
        LogHelper.d(TAG, "sqSDKSetGameVersion version=" + version);
        // Stores the version string in RiverDataMonitor as given. No check is made for a null or
        // empty value.
        RiverDataMonitor.getInstance().setGameVersion(version);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        // The view-presenting methods from here to sqSDKPresentUserBindCenter only log, except the
        // NAVER one. Their real behaviour comes from subclasses.
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentNoticeView context=" + context + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=" + activity + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentNaverSDKMainView activity=" + activity);
        // NAVER settings are read from string resources only while PlatformInfo reports NAVER as
        // not configured. All three of cafe id, client id and client secret must be non-empty, or
        // the social center is not shown at all.
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            // 设置Naver平台配置
            String loungeId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientSecret");
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView loungeId=" + loungeId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + clientId);
            // Only whether the client secret is present is logged. Its value never reaches the
            // log.
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret configured=" + StringVerifyUtil.isNotEmpty(clientSecret));
            if (StringVerifyUtil.isNotEmpty(clientId) && StringVerifyUtil.isNotEmpty(loungeId) && StringVerifyUtil.isNotEmpty(clientSecret)) {
                // The app name from PackageUtil is passed as the fourth NAVER setting, after the
                // three resource values.
                PlatformInfo.setNaver(
                        loungeId,
                        clientId,
                        clientSecret,
                        PackageUtil.getAppName(activity.getApplicationContext())
                );
                // The social center opens right after configuration in the same call, so the first
                // call both configures and shows it.
                new SocialAction()
                        .setPlatform(PlatformInfo.Platform.NAVER)
                        .showSocialCenter(activity);
            } else {
                // When values are missing the method just returns after this log line. It has no
                // callback, so the caller gets no result and no message on screen.
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
            }
        } else {
            // This branch is taken when NAVER was already configured, so no resources are re-read.
            new SocialAction()
                    .setPlatform(PlatformInfo.Platform.NAVER)
                    .showSocialCenter(activity);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserBindCenter activity=" + activity + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Binding and unbinding only log here. The userType and callback are ignored until a
        // subclass overrides these methods.
        LogHelper.d(TAG, "sqSDKBindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        // Only logs. The login view, and the wrapping of its callback with wrapLoginSDKCallback,
        // are left to subclasses.
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String remark, SDKCallback callback) {
        // Shortest purchase overload. It fills in purchaseType 1 and an empty cpProductId, then
        // calls the full overload, which applies the fast-click guard.
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId +" productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark + " callback=" + callback);
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, 1, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + callback);
        // Keeps the caller's purchaseType, but cpProductId is still always empty on this path.
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, purchaseType, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                                   String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + callback);

        // 点击过于频繁
        if (CommonUtils.isFastClick()) {
            // A repeated call inside the fast-click window is dropped silently. The callback is
            // never invoked, so a caller waiting on it gets no result for that attempt.
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        // tagCurrency, tagMoney and productDesc are always empty on this path. Only the Bundle
        // overload can set them, along with openLimited.
        PurchaseInfo purchaseInfo = createPurchaseInfo(activity.getApplicationContext(), purchaseType, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, "", "", "", remark);
        // 处理支付业务
        handlePurchase(activity, purchaseInfo, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle paramsBundle, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " paramsBundle=" + paramsBundle + " callback=" + callback);
        // Same fast-click guard as the positional overload, with the same silent drop and no
        // callback.
        if (CommonUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        // A null bundle becomes a default PurchaseInfo inside convertPurchaseInfo. verifyPurchase
        // then judges that object by its own isValid().
        PurchaseInfo purchaseInfo = convertPurchaseInfo(activity.getApplicationContext(), paramsBundle);
        // 处理支付业务
        handlePurchase(activity, purchaseInfo, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode);
        // Delegates to the four-argument overload with empty strings for the two extra parameters.
        sqSDKReportServerCode(activity, serverCode, "", "");
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle paramsBundle) {
        // The Bundle variant only logs and does not route into the string overloads.
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + paramsBundle);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        // The event-report methods here only log. value and currency are not used at this level.
        LogHelper.d(TAG, "sqSDKReportFacebookEvent context=" + context + " eventName=" + eventName + " value=" + value + " currency=" + currency);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context=" + context + " label=" + label + " value=" + value);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=" + activity + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback) {
        // Both sqSDKOpenLink overloads only log, and the ext Bundle is not read here.
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + activity);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    /** {@inheritDoc} */
    @Override
    public boolean sqSDKhasLogin() {
        LogHelper.d(TAG, "sqSDKhasLogin");
        // Login state comes from LoginManager, while verifyPurchase checks
        // UserInformation.getLoginStatus(). These are two separate calls, so a subclass that
        // changes one source should check the other.
        return LoginManager.hasLogin();
    }

    /** {@inheritDoc} */
    @Override
    public void setScreenOrientation(int orientation) {
        LogHelper.d(TAG, "setScreenOrientation orientation=" + orientation);
        // Only stores the orientation value in UserInformation. Nothing here rotates the Activity.
        UserInformation.getInstance().setScreenOrientation(orientation);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=" + activity + " iso=" + iso);
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + iso);
        // The iso is saved before the locale is applied, so a later initSDKLocale call takes its
        // first branch with this value instead of reading the settings or the system.
        UserInformation.getInstance().setAppLocale(iso);

        //国际化适配
        Configuration cfg = SDKUtil.configSDKLocale(activity.getApplicationContext(), iso);
        // The same pair is passed as in initSDKLocale: the Configuration locale's language code
        // and its full toString() form.
        SDKUtil.configAppLanguage(cfg.locale.getLanguage(), cfg.locale.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + eventType + " eventName=" + eventName + " eventValue=" + eventValue);
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventType=" + eventType + ",eventName=" + eventName + ",eventValue=" + eventValue);
        // The three strings go to RiverDataMonitor unchanged. There are no null checks at this
        // level.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKFBInGameFriendInfo(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFBInGameFriendInfo activity=" + activity + " callback=" + callback);
        // Forwards to SocialShareManager. The callback receives the friend data or the error from
        // there.
        SocialShareManager.getInstance().getFBFriendInfo(activity, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInviteFBFriends activity=" + activity + " title=" + title + " message=" + message + " callback=" + callback);
        SocialShareManager.getInstance().inviteFBFriends(activity, title, message, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKGetFirebaseToken(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetFirebaseToken activity=" + activity + " callback=" + callback);

        // With a null callback the token is not requested at all. On success the callback gets
        // code 1 with the token under fcmToken. On failure the FirebaseWrapper error code is
        // passed through unchanged, with the message under msg.
        if (callback != null) {
            FirebaseWrapper.getInstance().getInstanceId(activity, new FirebaseCallback<String>() {
                @Override
                public void onSuccess(String token) {
                    Map<String, String> result = new HashMap<>();
                    result.put("fcmToken", token);
                    callback.onResult(1, result);
                }

                @Override
                public void onFailed(int errorCode, String err) {
                    Map<String, String> result = new HashMap<>();
                    result.put("msg", err);
                    callback.onResult(errorCode, result);
                }
            });
        }
    }

    /**
     * 接入社交分享功能的分享到事件系统的接口
     * {@inheritDoc}
     */
    @Override
    @RiverLogger
    public void sqSDKShareToSocialAPP(final Activity activity,final SocialType socialType,
                                      final String title, final String shareContentUrl,
                                      final Uri imageUri, final SDKCallback callback) {
        // The method returns before sharing starts, because the work is posted to the main thread.
        // The result arrives only through callback, which may be after this call has returned.
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType
                + " title=" + title + " shareUrl=" + shareContentUrl
                + " imgUri=" + imageUri + " callback=" + callback);
        //在UI线程执行分享
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                SocialShareManager.getInstance().shareToSocialApp(activity,socialType,title,
                        shareContentUrl,imageUri,callback);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " skuList=" + skuList + " callback=" + callback);
        // The one-list overload uses type 1 by default.
        sqSDKRequestGoogleSkuDetail(activity, 1, skuList, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " type=" + type + " skuList=" + skuList + " callback=" + callback);
        // The store is queried with the application context. onError is folded into onFailure, so
        // both report the code with the message under msg, while success passes the store's map
        // through unchanged. callback is required, since every branch calls it.
        getPurchaseBusiness().getStoreSkuDetails(activity.getApplicationContext(), type, skuList, new ResultCallback<Map<String, String>>() {

            @Override
            public void onFailure(int errorCode, String error) {
                Map<String, String> result = new HashMap<>(4);
                result.put("msg", error);
                callback.onResult(errorCode, result);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }

            @Override
            public void onSuccess(int code, Map<String, String> skuInfoMap) {
                callback.onResult(code, skuInfoMap);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback callback) {
        LogHelper.d(TAG, "sqSDKSetGameActionCallback callback=" + callback);
        // A null callback is logged and rejected, and any GAME_ACTION callback registered earlier
        // stays in place.
        if (callback == null) {
            LogHelper.e(TAG, "sqSDKSetGameActionCallback the callback is null!");
            return;
        }
        // 设置回调监听
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION, callback);
    }

    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKExitGame activity=" + activity + " callback=" + callback);
        // From here ExitDialog holds the callback. This class does nothing more on exit.
        ExitDialog.show(activity, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetDeepLinkData activity=" + activity + " intent=" + intent + " callback=" + callback);
        // Success passes the map straight through. Both onError and onFailure go to errorCallback,
        // so the game sees one error path for both. callback must not be null, because the success
        // branch calls it directly.
        SocialShareManager.getInstance().getDeepLinkData(activity, intent, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> map) {
                callback.onResult(code, map);
            }

            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * 包装登录回调，回调后发送登录事件
     *
     * @param sdkCallback 游戏的登录回调
     *
     * @return 包装后的回调
     */
    public SDKCallback wrapLoginSDKCallback(final SDKCallback sdkCallback) {
        // Wraps the game's login callback so that each login result is also broadcast on the event
        // bus. Subclasses use this when presenting login.
        LogHelper.d(TAG, "wrapLoginSDKCallback sdkCallback=" + sdkCallback);
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                // The game's callback runs before the LOGIN event is posted. Game code therefore
                // sees the result before any event-bus subscriber.
                sdkCallback.onResult(statusCode, params);
                // The event always carries code 1, whatever statusCode was, with the params entry
                // "msg" as its text. params must not be null, because msg is read from it after
                // the game callback has already run.
                RiverEventBus.INSTANCE.post(new EventMessage("LOGIN", new SDKEvent(1, params.get("msg"), params)));
            }
        };
    }

    /**
     * 处理初始化逻辑<p/>
     * 回调初始化结果参数
     *
     * @param context 调用者 环境变量
     * @param metaDataBundle SDK 数据包装
     * @param initCallback 初始化回调
     */
    public void handleInit(Context context, DataBundle metaDataBundle, final SDKCallback initCallback) {
        // pid and channelId come from the caller's metadata bundle, which must not be null. gid
        // and ptCode come from the PRODUCTID and PTCODE entries of the SDKInformation config map,
        // so they reflect whatever config is loaded when this runs. With a null callback only the
        // two metadata reads happen.
        LogHelper.d(TAG, "handleInit context=" + context + " metaDataBundle=" + metaDataBundle + " initCallback=" + initCallback);

        String pid = metaDataBundle.getStringData("RiverSDK.Pid");
        String channelId = metaDataBundle.getStringData("RiverSDK.PublishPlatform");

        if (initCallback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("packageName", context.getPackageName());
            map.put("gid", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
            map.put("ptCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
            map.put("device", SDKInformation.getInstance().getDeviceType());
            map.put("pid", pid);
            map.put("channelId", channelId);
            LogHelper.i(TAG, "---init callback params---");
            LogHelper.i(TAG, map);
            LogHelper.i(TAG, "---init callback params---");
            // The callback always receives code 1 with this map. Nothing in this method reports a
            // failure code.
            initCallback.onResult(1, map);
        }
    }

    /**
     * 构建 {@link PurchaseInfo}.<p/>
     * 把 sdk 数据 bundle 转换为 {@link PurchaseInfo} 对象
     *
     * @param context 调用者 环境变量
     * @param paramsBundle SDK 数据 bundle 封装
     *
     * @return {@link PurchaseInfo} 对象
     */
    public PurchaseInfo convertPurchaseInfo(Context context, Bundle paramsBundle) {
        LogHelper.d(TAG, "convertPurchaseInfo context=" + context + " paramsBundle=" + paramsBundle);
        // A null bundle gives a PurchaseInfo built with the no-argument constructor. That skips
        // createPurchaseInfo, so its purchase mode and platform are never set here.
        if (paramsBundle == null) {
            return new PurchaseInfo();
        }
        // Missing keys fall back to purchaseType 1 and empty strings, matching the positional
        // overloads. Bundle.getString returns the default only when the key is absent or maps to
        // null.
        int purchaseType = paramsBundle.getInt("purchaseType", 1);
        String roleId = paramsBundle.getString("roleId", "");
        String roleName = paramsBundle.getString("roleName", "");
        String roleLevel = paramsBundle.getString("roleLevel", "");
        String serverId = paramsBundle.getString("serverId", "");

        String productId = paramsBundle.getString("productId", "");
        String cpOrderId = paramsBundle.getString("cpOrderId", "");
        String cpProductId = paramsBundle.getString("cpProductId", "");
        String tagCurrency = paramsBundle.getString("tagCurrency", "");
        String tagMoney = paramsBundle.getString("tagMoney", "");

        String ProductDesc = paramsBundle.getString("productDesc", "");
        String remark = paramsBundle.getString("remark", "");

        // Goes through the same createPurchaseInfo as the positional overloads, so purchase mode
        // and platform are filled in the same way.
        PurchaseInfo result = createPurchaseInfo(context, purchaseType,
                roleId, roleName, roleLevel, serverId,
                productId,cpOrderId,cpProductId,tagCurrency,tagMoney,ProductDesc,remark);

        // openLimited can only be set through this Bundle path, and it defaults to false when the
        // key is absent.
        boolean openLimited = paramsBundle.getBoolean("openLimited", false);
        result.setOpenLimited(openLimited);
        return result;
    }

    /**
     * 将区服上报的 Bundle 转换为 {@link RoleData}，缺少的键为空字符串。
     */
    public RoleData convertRoleData(Bundle paramsBundle) {
        if (paramsBundle == null) {
            return new RoleData();
        }
        return new RoleData(paramsBundle.getString("serverCode", ""),
                paramsBundle.getString("roleId", ""),
                paramsBundle.getString("roleName", ""),
                paramsBundle.getString("roleLevel", ""),
                paramsBundle.getString("vipLevel", ""),
                paramsBundle.getString("diamonds", ""),
                paramsBundle.getString("castleLevel", ""));
    }

    /**
     * 构建 {@link PurchaseInfo}.
     *
     * @param context 调用者 环境变量
     * @param purchaseType 支付类型
     * @param roleId 角色 id
     * @param roleName 角色 名称
     * @param roleLevel 角色等级
     * @param serverId 服务器 id
     * @param productId 商品 id
     * @param cpOrderId CP自定义的订单id
     * @param cpProductId CP后台商品id
     * @param tagCurrency 货币代码
     * @param tagMoney 商品价格
     * @param ProductDesc 商品描述
     * @param remark 备注
     *
     * @return 构建 {@link PurchaseInfo}
     */
    protected PurchaseInfo createPurchaseInfo(Context context, int purchaseType,
                                String roleId, String roleName, String roleLevel, String serverId,
                                String productId, String cpOrderId, String cpProductId,
                                String tagCurrency, String tagMoney,String ProductDesc, String remark) {
        // Besides the caller's fields, each PurchaseInfo gets the purchase mode from the current
        // RiverSDKSettings and the publish store from SDKInformation. Both are read at call time,
        // so they follow the config last loaded in onResume. Subclasses can override this to add
        // fields for every purchase path at once.
        LogHelper.d(TAG, "createPurchaseInfo context=" + context + " purchaseType=" + purchaseType + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " tagCurrency=" + tagCurrency + " tagMoney=" + tagMoney + " productDesc=" + ProductDesc + " remark=" + remark);

        PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseType, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, tagCurrency, tagMoney, ProductDesc, remark);
        // 设置 purchaseMode
        purchaseInfo.setPurchaseMode(SDKInformation.getInstance().getRiverSDKSettings(context).getPurchaseMode());
        // 平台
        purchaseInfo.setPlatform(SDKInformation.getInstance().getPublishStore());

        return purchaseInfo;
    }

    /**
     * 处理支付<p/>
     * 校验登录状态与参数，设置支付回调并发起支付
     *
     * @param activity 调用者环境变量
     * @param purchaseInfo 支付 数据 封装
     * @param callback 支付回调
     */
    protected void handlePurchase(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // The theme colour is read first because both the direct error callback and the wrapped
        // PURCHASE callback use it. Example: when nobody is logged in, verifyPurchase returns
        // false with status 0 and a message prefixed [10002]. That message goes to
        // ErrorMsgHandler.directCallback, and no purchase starts.
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);

        /**
         * Determine whether parameters and status are illegal
         */
        int color = getPurchaseErrDialogThemeColorRes(activity.getApplicationContext());
        // This check runs before the callback is registered, so a rejected purchase leaves the
        // PURCHASE callback from an earlier purchase untouched.
        PurchaseVerifyResult verifyResult = verifyPurchase(activity, purchaseInfo);
        if (!verifyResult.isValid()) {
            ErrorMsgHandler.directCallback(activity, color, purchaseInfo, verifyResult.getStatusCode(), verifyResult.getMsg(), callback);
            return;
        }

        // 设置对外回调接口
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                ErrorMsgHandler.wrapPurchaseSDKCallback(activity, purchaseInfo, color, callback));

        // 调用支付接口
        getPurchaseBusiness().purchase(activity, purchaseInfo, callback);
    }

    /**
     * Reads the business from PurchaseBuinessHolder on every call instead of caching it, so it
     * returns whatever the holder currently has.
     */
    public BasePurchaseBusinessImpl getPurchaseBusiness() {
        LogHelper.d(TAG, "getPurchaseBusiness");
        return PurchaseBuinessHolder.getBusiness();
    }

    @Deprecated
    public void initLogParams(Context context, String log_tag){
        // Only logs. Neither parameter is used.
        LogHelper.d(TAG, "initLogParams context=" + context + " log_tag=" + log_tag);
    }

    /**
     * 支付相关校验操作
     */
    protected PurchaseVerifyResult verifyPurchase(final Activity activity, final PurchaseInfo purchaseInfo) {
        // Checks run in order, so a user who is not logged in gets the login message even when the
        // parameters are also bad. Both failures use status 0, and success is status 1 with msg
        // SUCCESS. Example: logged in but purchaseInfo null gives false, 0 and the
        // r1_gp_purchase_error text.
        LogHelper.d(TAG, "verifyPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo);
        /**
         * Determine whether to log in or not
         */
        if (!UserInformation.getInstance().getLoginStatus()) {
            LogHelper.w(TAG, "handlePurchase not login!");
            int statusCode = 0;
            // Only the login failure carries the [10002] prefix in front of the resource text. The
            // parameter failure sends the resource text alone.
            String msg = "[10002]" + ResourceUtils.getString(activity, "r1_toast_login_info");
            return new PurchaseVerifyResult(false, statusCode, msg);
        }

        /**
         *  Determine whether parameters and status are illegal
         */
        if (purchaseInfo == null || !purchaseInfo.isValid()) {
            LogHelper.w(TAG, "handlePurchase params is invalid!!");
            int statusCode = 0;
            String msg = ResourceUtils.getString(activity, "r1_gp_purchase_error");
            return new PurchaseVerifyResult(false, statusCode, msg);
        }

        //success
        int statusCode = 1;
        String msg = "SUCCESS";
        return new PurchaseVerifyResult(true, statusCode, msg);
    }

    /**
     * 错误回调处理
     * @param errorCode 错误码
     * @param errorMsg 错误描述
     * @param callback 回调 callback
     */
    public void errorCallback(int errorCode, String errorMsg, BaseCallback callback) {
        // Delegates to CallbackUtils, which decides how the code and message reach the game
        // callback.
        LogHelper.d(TAG, "errorCallback statusCode=" + errorCode + " msg=" + errorMsg + " callback=" + callback);
        CallbackUtils.errorCallback2Game(errorCode, errorMsg, callback);
    }

    /**
     * AD-SDK init
     * @param installUrl 安装链接
     * @param context 调用者环境变量
     * @param sdkConfigMap SDK 配置
     */
    public void initAdSdk(String installUrl, Context context, DataMap sdkConfigMap) {
        // Builds the parameter set ADPlugin receives. sign is the MD5 of PRODUCTID, GAMECODE, the
        // timestamp and SECRETKEY joined in that order with no separators. The same timestamp
        // string is also sent as timeStamp. Example: values p, g, t and s are hashed as the string
        // pgts. Changing the order or the timestamp format changes the signature.
        LogHelper.d(TAG, "initAdSdk installUrl=" + installUrl + " context=" + context + " sdkConfigMap=" + sdkConfigMap);
        final Bundle params = new Bundle();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String productId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        // If any config entry is null, Java string concatenation puts the text null into the
        // hashed input rather than failing.
        String sdkSign = MD5Util.getMd5(productId + gameCode + timeStamp + secretKey);
        params.putString("gameId", productId);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("sign", sdkSign);
        params.putString("url", installUrl);

        ADPlugin.getInstance().initAdSdk(context, sdkConfigMap, params);
    }

    /**
     * 初始化 Facebook SDK.<p/>
     *
     * @param context 调用者环境变量
     */
    public void facebookInit(Context context) {
        LogHelper.d(TAG, "facebookInit context=" + context);

        // 设置Facebook Id
        String facebookAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        // The app id is stored on PlatformInfo before AuthAction is initialised for FACEBOOK,
        // using the FACEBOOK_APP_ID entry of the currently loaded config map.
        PlatformInfo.setFacebook(facebookAppId);
        // 初始化Facebook Sdk
        new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK).init(context);
    }

    /**
     * 初始化 Web 缓存拦截
     * @param context 调用者环境变量
     * @param platform 缓存目录名
     * @param interceptorClazz 拦截器类
     */
    public void initWebInterceptor(Context context, String platform, Class interceptorClazz) {
        LogHelper.d(TAG, "initWebInterceptor context=" + context + " platform=" + platform + " interceptorClazz=" + interceptorClazz);
        // 缓存目录：{cacheDir}/{platform}
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + platform;

        // The config is built from the given context and then given its asset directory, extension
        // rules and the per-platform cache path.
        WebViewCacheInterceptor.InterceptorConfig config = new WebViewCacheInterceptor.InterceptorConfig(context);

        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();

        // Static assets are served from the "static" asset directory. Cached file types follow a
        // default CacheExtensionConfig.
        config.setAssetDir("static").setCacheExtensionConfig(cacheExtensionConfig).setCachePath(cachePath);

        WebViewCacheInterceptor interceptor = null;
        try {
            // interceptorClazz must be a WebViewCacheInterceptor subtype with a public constructor
            // taking InterceptorConfig. Any failure from reflection or the constructor is only
            // printed and leaves interceptor null, which is still passed to init.
            interceptor = (WebViewCacheInterceptor) interceptorClazz.getConstructor(WebViewCacheInterceptor.InterceptorConfig.class).newInstance(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //webview interceptor
        WebViewCacheInterceptorInst.getInstance().init(interceptor);


        // Fetching the static resource list is fire-and-forget. Every outcome is only logged, and
        // nothing in this class waits for it or retries.
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResultCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int code, CacheEntryData data) {
                LogHelper.i(TAG, "getStaticResourceList success");
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.i(TAG, "getStaticResourceList onError msg=" + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + msg);
            }
        });
    }

    /** 支付校验结果 */
    protected static class PurchaseVerifyResult {
        /**
         * Mutable holder for verifyPurchase's outcome. The no-argument constructor leaves isValid
         * false, statusCode 0 and msg null, which reads as a failure with no message.
         */
        private boolean isValid;
        private int statusCode;
        private String msg;

        /**
         * verifyPurchase uses this constructor for every result: true with 1 on success, false
         * with 0 on either failure.
         */
        public PurchaseVerifyResult(boolean isValid, int statusCode, String msg){
            this.isValid = isValid;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        public PurchaseVerifyResult(){}

        public String getMsg() {
            return msg;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setValid(boolean valid) {
            isValid = valid;
        }
    }

    /**
     * 设置支付异常弹框的颜色，子类可重写该方法。
     *
     * @param context 调用者 环境变量
     *
     * @return 颜色 res，默认 -1
     */
    protected int getPurchaseErrDialogThemeColorRes(final Context context){
        // Returns -1 unless a subclass overrides it. handlePurchase passes the value to both
        // ErrorMsgHandler calls, so an override changes the direct error dialog and the wrapped
        // purchase callback alike.
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);
        return -1;
    }

    /**
     * 初始化SDK显示语言国际化
     *
     * @param context 调用者 环境变量
     */
    public void initSDKLocale(Context context){
        // Three-way priority. First, a non-zero iso saved through sqSDKSetLocalLanguage wins.
        // Otherwise APP_LANGUAGE from RiverSDKSettings is parsed and saved. Otherwise the system
        // language and country are used. Example: with no saved iso and no setting, language en
        // and country US lead to configAppLanguage with en and en-US.
        LogHelper.d(TAG, "initSDKLocale context=" + context);
        // 1、 根据setLang设置的语言切换
        int iso = UserInformation.getInstance().getAppLocale();
        // Zero means no locale has been saved, and it falls through to the settings.
        if (iso != 0) {
            Configuration cfg = SDKUtil.configSDKLocale(context, iso);
            SDKUtil.configAppLanguage(cfg.locale.getLanguage(), cfg.locale.toString());
            return;
        }

        // 2、 根据配置中个性化语言ISO切换 APP_LANGUAGE
        String lang = SDKInformation.getInstance().getRiverSDKSettings(context).getAppLanguage();
        if(StringVerifyUtil.isNotEmpty(lang)){
            // Integer.parseInt throws NumberFormatException for a non-numeric APP_LANGUAGE, and
            // nothing in this method catches it.
            iso = Integer.parseInt(lang);
            //设置语言ISO
            UserInformation.getInstance().setAppLocale(iso);

            Configuration cfg = SDKUtil.configSDKLocale(context, iso);
            SDKUtil.configAppLanguage(cfg.locale.getLanguage(), cfg.locale.toString());
        }else {
            // 3、 根据系统获取语言 ISO 切换 APP_LANGUAGE
            String language = SDKInformation.getInstance().getLanguage();
            String iso639 = language + "-" + SDKInformation.getInstance().getCountry();
            // This branch neither calls configSDKLocale nor saves an iso, so the next call checks
            // the settings and the system language again.
            SDKUtil.configAppLanguage(language, iso639);
        }
    }

}
