/*
 * The SDK's tracking hub. init builds the analytics pipeline (RiverUnionAnalytics with the
 * AppsFlyer, Firebase and TikTok targets, the event record and Firebase condition listeners, the
 * invalid-value filter and the common-properties interceptor) and hands it to the
 * TrackEventHandler, which a channel may replace with its own subclass. Every track* method turns
 * its inputs into one typed event: functions go out as "custom_sdk_func", failures as
 * "custom_sdk_failed" and SDK screens and clicks as "custom_sdk_ui", each with its data held under
 * the event name. Login and purchase events carry the id of the running login or purchase flow.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.analytics.DataFilter;
import com.lanrato.riversdk.analytics.RiverUnionAnalytics;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.constants.EventName;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.filters.InvalidValueDataFilter;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.monitor.flow.LoginFlowTrack;
import com.lanrato.riversdk.core.monitor.flow.PurchaseFlowTrack;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.SDKEventLogInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.SDKInvalidEventInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.RecordEventListener;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Only one instance exists, through getInstance, so all state below is shared by every caller; the
 * track* methods drop their event with a warning until init has set a handler.
 */
public class RiverDataMonitor {
    private static final String TAG = "RiverDataMonitor";

    /**
     * The four types make up sdkEventTypes, the set given to the invalid-value filter and to each
     * handler's invalid-event interceptor.
     */
    public static final String TYPE_FUNC = "custom_sdk_func";
    public static final String TYPE_FAILED = "custom_sdk_failed";
    public static final String TYPE_UI = "custom_sdk_ui";
    public static final String TYPE_STATISTICS = "custom_sdk_statistics";

    /**
     * volatile so that the double-checked getInstance never hands another thread a reference to an
     * object whose construction it cannot see yet.
     */
    private static volatile RiverDataMonitor instance;

    /**
     * Application context, set only by the first init that gets a non-null context;
     * hasReportedEvent needs it.
     */
    private Context context;
    /**
     * Stays null until init gets a context; trackEventInSingleAnalytics checks it directly, since
     * a handler can exist without it.
     */
    private RiverUnionAnalytics analyticsService;
    /**
     * Replaced by init whenever a handler is passed; every track* method except
     * trackEventInSingleAnalytics goes through it.
     */
    private TrackEventHandler trackEventHandler;

    /** 本次启动的标识，随每个事件的公共参数上报 */
    private final String playId = UUID.randomUUID().toString();
    /**
     * Never null: setGameVersion maps null to the empty string.
     */
    private String gameVersion = "";

    /**
     * Copy-on-write sets let names be added from any thread while trackUIShow iterates them.
     */
    private final Set<String> ignoreUIShowList = new CopyOnWriteArraySet<>();
    private final Set<String> uiShowList = new CopyOnWriteArraySet<>();
    /**
     * Checked in order by isTrackNetworkIntercepted; init puts SDKTrackNetWorkInterceptor first
     * and addTrackNetworkInterceptor appends after it.
     */
    private final List<TrackNetworkInterceptor> trackNetworkInterceptors = new CopyOnWriteArrayList<>();

    /**
     * Built once and not changed in this class, so the same set can be handed to the filter and to
     * every interceptor.
     */
    private final Set<String> sdkEventTypes = new HashSet<>(Arrays.asList(TYPE_FUNC, TYPE_FAILED, TYPE_UI, TYPE_STATISTICS));

    private RiverDataMonitor() {
    }

    public static RiverDataMonitor getInstance() {
        // The unlocked read skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each constructing one.
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Same as passing no handler, so any handler already installed is kept.
        init(context, null);
    }

    /**
     * Builds the pipeline on the first call only. A later call with a handler puts that handler in
     * place of the current one; a call without one keeps the current handler.
     */
    public synchronized void init(Context context, TrackEventHandler handler) {
        LogHelper.i(TAG, "init handler=" + handler);
        // With a null context the pipeline is not built, yet a handler is still installed below
        // with a null analytics service; a later init with a context builds the pipeline and hands
        // it to that same handler.
        if (analyticsService == null && context != null) {
            this.context = context.getApplicationContext();
            // Listeners, targets and filters go to RiverUnionAnalytics in one init call, so each
            // list must be complete before that call.
            List<TrackListener> trackListeners = new ArrayList<>();
            trackListeners.add(new RecordEventListener(this.context));
            trackListeners.add(new FirebaseConditionEventListener());
            List<AnalyticsTarget> targets = new ArrayList<>();
            targets.add(AnalyticsProvider.APPSFLYER);
            targets.add(AnalyticsProvider.FIREBASE);
            targets.add(AnalyticsProvider.TIKTOK);
            List<DataFilter> dataFilters = new ArrayList<>();
            dataFilters.add(new InvalidValueDataFilter(sdkEventTypes));
            RiverUnionAnalytics analytics = new RiverUnionAnalytics();
            analytics.init(this.context, trackListeners, targets, dataFilters);
            analytics.setEventLogInterceptor(new SDKEventLogInterceptor());
            analyticsService = analytics;
            trackNetworkInterceptors.add(new SDKTrackNetWorkInterceptor());
            // Screen tracking hooks activity resumes for the whole app, registered only when the
            // application context is an Application.
            if (this.context instanceof Application) {
                ((Application) this.context).registerActivityLifecycleCallbacks(new UIShowCallbacks());
            }
        }
        // Example: init(ctx) installs a default handler, init(ctx, custom) then installs custom,
        // and a third init(ctx) keeps custom. Each handler installed here gets its own
        // SDKInvalidEventInterceptor.
        if (handler != null || trackEventHandler == null) {
            TrackEventHandler newHandler = handler != null ? handler : new TrackEventHandler();
            newHandler.addEventInterceptor(new SDKInvalidEventInterceptor(sdkEventTypes));
            trackEventHandler = newHandler;
        }
        // Runs on every call, so the current handler always holds the current service, including
        // one built by this very call.
        trackEventHandler.setAnalyticsService(analyticsService);
    }

    public String getPlayId() {
        return playId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion == null ? "" : gameVersion;
    }

    /**
     * True once an event of this name has been tracked on this device (kept by EventDao).
     */
    public boolean hasReportedEvent(String eventName) {
        // Before init context is null, so this answers false instead of asking EventDao.
        if (context == null || eventName == null) {
            return false;
        }
        return EventDao.getInstance().hasReportedEvent(context, eventName);
    }

    // ---------------------------------------------------------------- events

    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        if (trackEventHandler == null) {
            LogHelper.w(TAG, "not initialized, drop game event " + eventName);
            return;
        }
        trackEventHandler.trackGameEvent(eventType, eventName, eventValue);
    }

    public void trackEvent(String eventName, Map<String, ?> data) {
        if (trackEventHandler == null) {
            LogHelper.w(TAG, "not initialized, drop event " + eventName);
            return;
        }
        // The data map is copied, so the handler receives a mutable HashMap even for null or
        // read-only input.
        trackEventHandler.trackEvent(eventName, toObjectMap(data));
    }

    public void trackEvent(String eventType, String eventName) {
        trackEvent(eventType, eventName, null);
    }

    public void trackEvent(String eventType, String eventName, Map<String, ?> data) {
        if (trackEventHandler == null) {
            LogHelper.w(TAG, "not initialized, drop event " + eventType + "/" + eventName);
            return;
        }
        trackEventHandler.trackEvent(eventType, eventName, toObjectMap(data));
    }

    /**
     * Sends the event to one analytics target only, with the given AnalyticsFlags and result
     * listener.
     */
    public void trackEventInSingleAnalytics(AnalyticsTarget target, String eventName, Map<String, Object> data,
                                            int flags, AnalyticsListener listener) {
        // Checks the analytics service rather than the handler, because this path calls the
        // service directly and bypasses the handler and its interceptors.
        if (analyticsService == null) {
            LogHelper.w(TAG, "not initialized, drop event " + eventName);
            return;
        }
        analyticsService.trackEvent(eventName, data, flags, target, listener);
    }

    /**
     * Always returns a new HashMap: null gives an empty map, anything else a shallow copy, so
     * callers can add keys without touching the map they were given.
     */
    private static Map<String, Object> toObjectMap(Map<String, ?> data) {
        Map<String, Object> map = new HashMap<>();
        if (data != null) {
            map.putAll(data);
        }
        return map;
    }

    /**
     * Extra values go in first and flowId last, so a flowId key in extra is replaced when a flow
     * of this name is running and kept when none is.
     */
    private static Map<String, Object> flowParams(String flowName, Map<String, ?> extra) {
        Map<String, Object> params = toObjectMap(extra);
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack(flowName);
        if (flowTrack != null) {
            params.put("flowId", flowTrack.getFlowId());
        }
        return params;
    }

    /**
     * Example: code 404 with a null msg gives errorCode "404" and msg ""; the code is always sent
     * as a string.
     */
    private static Map<String, Object> failedParams(int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", String.valueOf(code));
        params.put("msg", msg == null ? "" : msg);
        return params;
    }

    // ---------------------------------------------------------------- init, login, bind

    public void trackSDKInit(Map<String, ?> info) {
        trackEvent(TYPE_FUNC, EventName.SDK_INIT, info);
    }

    public void trackShowPrivacy() {
        trackEvent(TYPE_UI, EventName.SHOW_PPRIVACY);
    }

    public void trackCallLogin(String userTypeTag) {
        // The flow starts before the params are built, so the lookup of "login" in flowParams can
        // find this new flow and the call event carries its id.
        FlowTrackManager.startFlow(new LoginFlowTrack(), null);
        Map<String, Object> params = flowParams("login", null);
        params.put("type", userTypeTag);
        trackEvent(TYPE_FUNC, EventName.CALL_LOGIN, params);
    }

    public void trackLoginStatus(String stage, Map<String, Object> extra) {
        // stage is put after extra, so it wins over a stage key in extra.
        Map<String, Object> params = flowParams("login", extra);
        params.put("stage", stage);
        trackEvent(TYPE_FUNC, EventName.LOGIN, params);
    }

    public void trackLoginSuccess(Map<String, ?> extra) {
        trackEvent(TYPE_FUNC, EventName.LOGIN_SUCCESS, flowParams("login", extra));
    }

    @Deprecated
    public void trackLoginCallback(String result) {
        Map<String, Object> params = flowParams("login", null);
        params.put("type", result);
        trackEvent(TYPE_FUNC, EventName.LOGIN_CALLBACK, params);
    }

    public void trackLoginCallback(Map<String, ?> info) {
        trackEvent(TYPE_FUNC, EventName.LOGIN_CALLBACK, flowParams("login", info));
    }

    @Deprecated
    public void trackLoginFailed(UserType type, int code, String msg) {
        // This older form has no stage, so stage is sent as the empty string.
        trackLoginFailed(type, "", code, msg, null);
    }

    public void trackLoginFailed(UserType type, String stage, int code, String msg) {
        trackLoginFailed(type, stage, code, msg, null);
    }

    public void trackLoginFailed(UserType type, String stage, int code, String msg, Map<String, ?> extra) {
        // Later puts win: failedParams replaces errorCode and msg from extra, then userType and
        // stage are set, so of extra only its other keys survive, next to flowId.
        Map<String, Object> params = flowParams("login", extra);
        params.putAll(failedParams(code, msg));
        params.put("userType", type == null ? "" : type.toString());
        params.put("stage", stage);
        trackEvent(TYPE_FAILED, EventName.LOGIN, params);
    }

    public void trackUseLoginCache(String userTypeTag, Map<String, ?> extra) {
        // Unlike the other login events, no flowId is added here.
        Map<String, Object> params = toObjectMap(extra);
        params.put("type", userTypeTag);
        trackEvent(TYPE_FUNC, EventName.LOGIN_CACHE, params);
    }

    public void trackSDKRegister(UserType userType) {
        Map<String, Object> params = new HashMap<>();
        // A null type is sent as "" so the key is always present.
        params.put("userType", userType == null ? "" : userType.toString());
        trackEvent(TYPE_FUNC, EventName.SDK_REGISTER, params);
    }

    public void trackRegisterFailed(int code, String msg) {
        trackRegisterFailed(code, msg, null);
    }

    public void trackRegisterFailed(int code, String msg, Map<String, ?> ext) {
        // Same order as the login failure: extra first, then errorCode and msg replace any such
        // keys in it.
        Map<String, Object> params = toObjectMap(ext);
        params.putAll(failedParams(code, msg));
        trackEvent(TYPE_FAILED, EventName.REGISTER, params);
    }

    public void trackCallBind(String userTypeTag) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", userTypeTag);
        trackEvent(TYPE_FUNC, EventName.CALL_BIND, params);
    }

    public void trackBindCallback(String result) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", result);
        trackEvent(TYPE_FUNC, EventName.BIND_CALLBACK, params);
    }

    public void trackBindCallback(Map<String, ?> info) {
        trackEvent(TYPE_FUNC, EventName.BIND_CALLBACK, info);
    }

    public void trackCaptchaVerifyFailed(String appId, String errorCode, String errorMessage) {
        // Unlike failedParams, the values are put as given, so a null errorCode or message is
        // passed on as null.
        Map<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        params.put("errorCode", errorCode);
        params.put("msg", errorMessage);
        trackEvent(TYPE_FAILED, EventName.CAPTCHA_VERIFY_FAILED, params);
    }

    public void trackCaptchaLoadHtmlFailed(String url, int errorCode, String description) {
        // errorCode is turned into a string by failedParams and a null description is sent as "".
        Map<String, Object> params = failedParams(errorCode, description);
        params.put("url", url);
        trackEvent(TYPE_FAILED, EventName.CAPTCHA_HTML_FAILED, params);
    }

    public void trackCaptchaVerifyCancel(String appId) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        trackEvent(TYPE_FUNC, EventName.CAPTCHA_VERIFY_CANCEL, params);
    }

    // ---------------------------------------------------------------- role

    public void trackAddServer(RoleData roleData, Map<String, ?> extra) {
        Map<String, Object> params = toObjectMap(extra);
        if (roleData != null) {
            // Role fields are added only when roleData is given; otherwise the event carries just
            // extra.
            TrackEventUtil.addRoleDataParams(roleData, params);
        }
        trackEvent(TYPE_FUNC, EventName.ADD_SERVER, params);
    }

    public void trackCreateCharacterFailed(RoleData roleData, int code, String msg) {
        Map<String, Object> params = failedParams(code, msg);
        if (roleData != null) {
            TrackEventUtil.addRoleDataParams(roleData, params);
        }
        trackEvent(TYPE_FAILED, EventName.CREATE_CHARACTER, params);
    }

    // ---------------------------------------------------------------- purchase

    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        // Starts a purchase flow for this order; this call event gets no flowId here, while later
        // trackPurchaseStatus events look the flow up by "purchase".
        FlowTrackManager.startFlow(new PurchaseFlowTrack(), purchaseInfo);
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        trackEvent(TYPE_FUNC, EventName.PURCHASE, params);
    }

    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String channelType) {
        // No flowId is added; type carries the store channel the purchase goes through.
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        params.put("type", channelType);
        trackEvent(TYPE_FUNC, EventName.STORE, params);
    }

    public void trackPurchaseStatus(String stage, Map<String, ?> extra) {
        Map<String, Object> params = flowParams("purchase", extra);
        params.put("stage", stage);
        trackEvent(TYPE_FUNC, EventName.PURCHASE, params);
    }

    public void trackPurchaseEvent(String eventName, PurchaseInfo purchaseInfo, Map<String, ?> extra) {
        // The caller picks the event name but the type stays TYPE_FUNC; purchase fields are put
        // after extra, so they win on equal keys.
        Map<String, Object> params = toObjectMap(extra);
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        trackEvent(TYPE_FUNC, eventName, params);
    }

    public void trackPurchaseSuccess(PurchaseInfo purchaseInfo) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        trackEvent(TYPE_FUNC, EventName.PURCHASE_SUCCESS, params);
    }

    /**
     * Sent under its own name, so that hasReportedEvent("first_purchase") finds it afterwards.
     */
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        // Here the type argument is FIRST_PURCHASE rather than one of the TYPE_ constants, and the
        // name is PURCHASE.
        trackEvent(EventName.FIRST_PURCHASE, EventName.PURCHASE, params);
    }

    public void trackNDollars(float dollars) {
        Map<String, Object> params = new HashMap<>();
        // The float goes out in its String.valueOf form: 0.99f becomes "0.99" and 5f becomes
        // "5.0".
        params.put("money", String.valueOf(dollars));
        trackEvent(TYPE_FUNC, EventName.ONE_DOLLAR, params);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, ?> errorInfo) {
        // Without a platform the platform key is left out.
        trackPurchaseFailed(purchaseInfo, null, errorInfo);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, ?> errorInfo) {
        // Error info first, then purchase fields, then platform, so later values win on equal
        // keys.
        Map<String, Object> params = toObjectMap(errorInfo);
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        if (platform != null) {
            params.put("platform", platform.toString());
        }
        trackEvent(TYPE_FAILED, EventName.PURCHASE_FAILED, params);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int code, String msg) {
        trackPurchaseFailed(purchaseInfo, platform, failedParams(code, msg));
    }

    // ---------------------------------------------------------------- share, user center, web, other

    public void trackShare(Object socialType, String shareScene) {
        Map<String, Object> params = new HashMap<>();
        // String.valueOf turns a null socialType into "null" instead of failing.
        params.put("type", String.valueOf(socialType));
        params.put("status", shareScene);
        trackEvent(TYPE_FUNC, EventName.SHARE, params);
    }

    public void trackInvite(Object socialType, String inviteScene) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", String.valueOf(socialType));
        params.put("status", inviteScene);
        trackEvent(TYPE_FUNC, EventName.INVITE, params);
    }

    public void trackUserCenter(String info) {
        Map<String, Object> params = new HashMap<>();
        params.put("status", info);
        trackEvent(TYPE_FUNC, EventName.USER_CENTER, params);
    }

    public void trackUserActiveDays(int activeDays) {
        Map<String, Object> params = new HashMap<>();
        // Key and event name are the same constant; 7 days goes out as "7".
        params.put(EventName.ACTIVE_DAYS, String.valueOf(activeDays));
        trackEvent(TYPE_FUNC, EventName.ACTIVE_DAYS, params);
    }

    public void trackOperationEvent(String eventName, Map<String, ?> params) {
        trackEvent(TYPE_FUNC, eventName, params);
    }

    public void trackWebLoadTime(Map<String, ?> params) {
        trackEvent(TYPE_FUNC, EventName.WEB_LOAD_TIME, params);
    }

    public void trackWebLoadError(String errorUrl, String description, int errorCode) {
        Map<String, Object> params = failedParams(errorCode, description);
        params.put("url", errorUrl);
        trackEvent(TYPE_FAILED, EventName.WEBVIEW, params);
    }

    public void trackVideoCompressFailed(String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("msg", msg);
        trackEvent(TYPE_FAILED, EventName.VIDEO_COMPRESS, params);
    }

    public void trackNetEncryptFailed(String encryptType, String url, String content, String key, String msg) {
        trackEvent(TYPE_FAILED, EventName.NET_ENCRYPT_FAILED, cryptParams(encryptType, url, content, key, msg));
    }

    public void trackNetDecryptFailed(String encryptType, String url, String content, String key, String msg) {
        trackEvent(TYPE_FAILED, EventName.NET_DECRYPT_FAILED, cryptParams(encryptType, url, content, key, msg));
    }

    private static Map<String, Object> cryptParams(String encryptType, String url, String content, String key, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", encryptType);
        params.put("url", url);
        // Only content is cut, to its first MSG_MAX_LENGTH characters; url, key and msg go out
        // whole, and a null content stays null.
        if (content != null && content.length() > TrackEventUtil.MSG_MAX_LENGTH) {
            content = content.substring(0, TrackEventUtil.MSG_MAX_LENGTH);
        }
        params.put("content", content);
        params.put("key", key);
        params.put("msg", msg);
        return params;
    }

    // ---------------------------------------------------------------- UI

    /**
     * Class names (or name prefixes) of screens that are never reported as shown.
     */
    public void addIgnoreUIShowList(Set<String> names) {
        if (names != null) {
            ignoreUIShowList.addAll(names);
        }
    }

    /**
     * Class names (or name prefixes, e.g. a package) of screens that are reported as shown.
     */
    public void addUIShowList(Set<String> names) {
        if (names != null) {
            uiShowList.addAll(names);
        }
    }

    /**
     * Prefix match: "com.example." matches "com.example.LoginActivity"; an empty set matches
     * nothing.
     */
    private static boolean matches(Set<String> names, String className) {
        for (String name : names) {
            if (className.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports that an SDK screen (activity or dialog) is shown, when its class is on the show
     * list and not on the ignore list.
     */
    public void trackUIShow(Object ui) {
        if (ui == null) {
            return;
        }
        String className = ui.getClass().getName();
        // The ignore list wins, and a class must also match the show list, so with an empty show
        // list no screen is reported.
        if (matches(ignoreUIShowList, className) || !matches(uiShowList, className)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ui", className);
        trackEvent(TYPE_UI, "ui_show", params);
    }

    public void trackViewClick(Object ui, View view) {
        Map<String, Object> params = new HashMap<>();
        // A null ui is still tracked, with an empty ui name.
        params.put("ui", ui == null ? "" : ui.getClass().getName());
        String viewName = "";
        // Views without an id send an empty button name.
        if (view != null && view.getId() != View.NO_ID) {
            try {
                // Ids not backed by a resource, such as generated ones, make this lookup throw;
                // the numeric id is sent instead.
                viewName = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                viewName = String.valueOf(view.getId());
            }
        }
        params.put("button", viewName);
        trackEvent(TYPE_UI, EventName.BUTTON, params);
    }

    // ---------------------------------------------------------------- network

    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        if (interceptor != null) {
            trackNetworkInterceptors.add(interceptor);
        }
    }

    /**
     * True when any track-network interceptor leaves this URL out of network tracking.
     */
    public boolean isTrackNetworkIntercepted(String url, String hostHeader) {
        // The first interceptor returning true ends the loop; with none matching, or none
        // registered, the URL is tracked.
        for (TrackNetworkInterceptor interceptor : trackNetworkInterceptors) {
            if (interceptor.intercept(url, hostHeader)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only resumes are reported, so an activity is tracked each time it comes back to the front,
     * not just when it is created.
     */
    private class UIShowCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Goes through the same show and ignore lists as screens passed to trackUIShow
            // directly.
            trackUIShow(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
