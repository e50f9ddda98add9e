/*
 * Decorates another RiverSDKBaseApi so that each call reaches the same method on the delegate,
 * with analytics and thread handling added on the way. Calls that log in, bind, pay, share, report
 * a server or show a view are handed to SDKExecutorService to run on the main thread. Lifecycle,
 * setter, query and plain reporting calls go straight through on the caller's thread. Before any
 * hop, RiverDataMonitor records that the call was made. For login, bind, invite, share and most
 * purchases, the game's SDKCallback is wrapped so the result is also recorded, and login and bind
 * wrappers also pass through getSDKCallbackProxy.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackProxy;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.controler.DebugController;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.NotificationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own beyond the delegate, so each public method forwards exactly once and
 * the delegate owns all SDK state.
 */
public class RiverSDKApiWrapper implements RiverSDKBaseApi {

    /**
     * Target of every forwarded call, fixed at construction. The Bundle-based purchase and
     * server-report overloads cast it to RiverSDKBaseApiImpl, so those two need that concrete type
     * or they throw ClassCastException before tracking anything.
     */
    private final RiverSDKBaseApi delegate;

    /**
     * Stored as given; every method dereferences it when it forwards.
     */
    public RiverSDKApiWrapper(RiverSDKBaseApi delegate){
        this.delegate = delegate;
    }

    /**
     * Returns either an SDKCallbackProxy built from the callback and activity, or the callback
     * itself, depending on DebugController.isDebug() at the moment of the call. Login and bind
     * wrappers are built inside the main-thread Runnable, so for them the check happens when that
     * runnable runs, not when the game makes the call.
     */
    public SDKCallback getSDKCallbackProxy(Activity hostActivity, SDKCallback callback) {
        if(DebugController.isDebug()){
            return new SDKCallbackProxy(callback, hostActivity);
        }
        return callback;

    }

    /**
     * The lifecycle hooks from here to onStop forward synchronously, in the order the host calls
     * them, with no tracking and no thread hop.
     */
    @Override
    public void onActivityResult(Activity hostActivity, int requestCode, int resultCode, Intent intent) {
        delegate.onActivityResult(hostActivity, requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Activity hostActivity) {
        delegate.onCreate(hostActivity);
    }

    @Override
    public void onDestroy(Activity hostActivity) {
        delegate.onDestroy(hostActivity);
    }

    @Override
    public void onNewIntent(Activity hostActivity, Intent intent) {
        delegate.onNewIntent(hostActivity, intent);
    }

    @Override
    public void onPause(Activity hostActivity) {
        delegate.onPause(hostActivity);
    }

    @Override
    public void onRestart(Activity hostActivity) {
        delegate.onRestart(hostActivity);
    }

    @Override
    public void onResume(Activity hostActivity) {
        delegate.onResume(hostActivity);
    }

    @Override
    public void onStart(Activity hostActivity) {
        delegate.onStart(hostActivity);
    }

    @Override
    public void onStop(Activity hostActivity) {
        delegate.onStop(hostActivity);
    }

    /**
     * Passed on unchanged; any check of the orientation value belongs to the delegate.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        delegate.setScreenOrientation(orientation);
    }

    @Override
    public void sqSDKAutoLogin(final Activity hostActivity, final SDKCallback callback) {
        // The same fixed type string goes to the call event now and, through wrapLoginCallback, to
        // the callback event later, so the two can be matched by type.
        final String type = "auto_login";
        // Recorded on the caller's thread before the work is queued, so the call is counted even
        // if the main-thread work never produces a result.
        RiverDataMonitor.getInstance().trackCallLogin(type);
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKAutoLogin(hostActivity, wrapLoginCallback(hostActivity, type, callback));
            }
        });
    }

    @Override
    public void sqSDKBindPlatform(final Activity hostActivity, final UserType userType, final SDKCallback callback) {
        // The CallLoginType derived from userType tags the call event here. The same lookup inside
        // the runnable tags the callback event, so both carry the same type.
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKBindPlatform(hostActivity, userType, wrapBindCallback(hostActivity, CallLoginType.get(userType), callback));
            }
        });
    }

    @Override
    public void sqSDKExitGame(final Activity activity, final SDKCallback callback) {
        // Exit is only moved to the main thread. The callback is passed unwrapped and nothing is
        // tracked.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKExitGame(activity, callback);
            }
        });
    }

    /**
     * These queries forward on the caller's thread without tracking or wrapping. Any threading the
     * work needs is left to the delegate.
     */
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        delegate.sqSDKFBInGameFriendInfo(activity, callback);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        delegate.sqSDKGetButtonList(activity, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        delegate.sqSDKGetDeepLinkData(activity, intent, callback);
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        delegate.sqSDKGetFirebaseToken(activity, callback);
    }

    /**
     * Older purchase entry point. The call is tracked with a PurchaseInfo built from the
     * arguments, but unlike the overloads taking a quantity the callback reaches the delegate
     * unwrapped, so no purchase-success event is recorded from here.
     */
    @Deprecated
    @Override
    public void sqSDKInAppPurchase(final Activity activity, final String productId, final String productName, final String price,final String currency, final String orderId, final String productDescription, final String extra, final SDKCallback callback) {
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productId, productName, price, currency, orderId, productDescription, extra);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, productId, productName, price, currency, orderId, productDescription, extra, callback);
            }
        });
    }

    @Override
    public void sqSDKInit(Activity hostActivity) {
        // Debug mode is set up before the delegate's own init, so callback proxies chosen by
        // getSDKCallbackProxy from then on see the configured mode.
        DebugController.initDebugMode(hostActivity);
        delegate.sqSDKInit(hostActivity);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity hostActivity, String title, String link, SDKCallback callback) {
        // Invite is tracked twice: with "0" when called, here, and with "1" from
        // wrapInviteCallback when the result code is 1. Unlike most UI calls it runs on the
        // caller's thread.
        SocialType socialType = SocialType.FACEBOOK_TYPE;
        RiverDataMonitor.getInstance().trackInvite(socialType, "0");
        delegate.sqSDKInviteFBFriends(hostActivity, title, link, wrapInviteCallback(socialType, callback));
    }

    @Override
    public void sqSDKLogout(final Context applicationContext, final SDKCallback callback) {
        // Both logout overloads only hop to the main thread; the callback is not wrapped, so
        // logout results are not tracked here.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKLogout(applicationContext, callback);
            }
        });
    }

    @Override
    public void sqSDKOpenGameHelper(final Activity activity) {
        // The view-opening calls below (helper, links, web float view, FAQ, social center, notice,
        // chat, bind and user centers) are only moved to the main thread. Their callbacks pass
        // through as given.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenGameHelper(activity);
            }
        });
    }

    @Override
    public void sqSDKOpenLink(final Activity activity, final String linkType, final ShowViewCallback callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenLink(activity, linkType, callback);
            }
        });
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity activity, final String url, final String webType, final String extra) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenWebFloatView(activity, url, webType, extra);
            }
        });
    }

    @Override
    public void sqSDKPlatformLogin(final Activity hostActivity, final UserType userType, final SDKCallback callback) {
        // Maps the UserType to the string used for both the call event and the callback event. For
        // example GOOGLE_TYPE gives "google", so trackCallLogin("google") runs now and the
        // callback event later carries type "google". Any UserType not listed falls to the default
        // branch and is tracked with an empty string.
        final String loginType;
        // Switching on an enum throws NullPointerException when userType is null, so a null type
        // fails here, before any tracking or thread hop.
        switch (userType) {
            case ANYNOMOUS_TYPE:
                loginType = "guest";
                break;
            case FACEBOOK_TYPE:
                loginType = "facebook";
                break;
            case GOOGLE_TYPE:
                loginType = "google";
                break;
            case TWITTER_TYPE:
                loginType = "twitter";
                break;
            case HUAWEI_TYPE:
                loginType = "huawei";
                break;
            case NAVER_TYPE:
                loginType = "naver";
                break;
            case LINE_TYPE:
                loginType = "line";
                break;
            default:
                loginType = "";
                break;
        }
        // Tracked on the caller's thread, ahead of the queued login, as in the other login entry
        // points.
        RiverDataMonitor.getInstance().trackCallLogin(loginType);
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                // Built inside the runnable, so the debug-proxy decision is taken on the main
                // thread just before the delegate receives it.
                SDKCallback wrappedCallback = wrapLoginCallback(hostActivity, loginType, callback);
                delegate.sqSDKPlatformLogin(hostActivity, userType, wrappedCallback);
            }
        });

    }

    @Override
    public void sqSDKPresentFAQView(final Activity activity, final ShowViewCallback callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFAQView(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, final String from, final String groupId, final String paramStr) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFacebookSocialCenter(activity, from, groupId, paramStr);
            }
        });
    }

    @Override
    public void sqSDKPresentLocalFAQView(final Activity activity, final ShowViewCallback callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentLocalFAQView(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentLoginView(final Activity hostActivity, final SDKCallback callback) {
        // Uses its own type string so login-view attempts are told apart from auto and platform
        // logins in both events.
        final String type = "login_view";
        RiverDataMonitor.getInstance().trackCallLogin(type);
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentLoginView(hostActivity, wrapLoginCallback(hostActivity, type, callback));
            }
        });
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(final Activity activity) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNaverSDKMainView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentNoticeView(final Context applicationContext, final ShowViewCallback callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNoticeView(applicationContext, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentOnlineChatView(final Activity activity) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentOnlineChatView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentUserBindCenter(final Activity activity, final ShowViewCallback callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserBindCenter(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserCenterView(activity, callback);
            }
        });
    }
    /**
     * The reporting calls from here down forward synchronously and record nothing in this class.
     */
    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        delegate.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context applicationContext, String eventName, double valueToSum, String currency) {
        delegate.sqSDKReportFacebookEvent(applicationContext, eventName, valueToSum, currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context applicationContext, String action, String label) {
        delegate.sqSDKReportGoogleEvent(applicationContext, action, label);
    }

    /**
     * The String-only overload forwards on the caller's thread and records nothing. The role and
     * Bundle overloads instead track trackAddServer and then hop to the main thread.
     */
    @Deprecated
    @Override
    public void sqSDKReportServerCode(final Activity activity, String serverCode) {
        delegate.sqSDKReportServerCode(activity, serverCode);
    }

    @Deprecated
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> itemIDList, SDKCallback callback) {
        delegate.sqSDKRequestGoogleSkuDetail(activity, itemIDList, callback);
    }

    /**
     * The setters hand the game's callbacks to the delegate as they are, so results delivered
     * through them are not tracked or proxied here.
     */
    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback accountBindCallback) {
        delegate.sqSDKSetAccountBindCallback(accountBindCallback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        delegate.sqSDKSetAdChannelDataCallback(activity, callback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback gameActionCallback) {
        delegate.sqSDKSetGameActionCallback(gameActionCallback);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
        delegate.sqSDKSetGameVersion(gameVersion);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity hostActivity, int language) {
        delegate.sqSDKSetLocalLanguage(hostActivity, language);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback switchAccountCallback) {
        delegate.sqSDKSetSwitchAccountCallback(switchAccountCallback);
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity hostActivity, final SocialType socialType, final String dialogTitle, final String title, final Uri imageUri, final SDKCallback callback) {
        // Share is tracked with "0" at call time, and with "1" from wrapShareCallback only when
        // the result code is 1.
        RiverDataMonitor.getInstance().trackShare(socialType, "0");
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(hostActivity, socialType, dialogTitle, title, imageUri, wrapShareCallback(socialType, callback));
            }
        });
    }

    @Override
    public void sqSDKTrackGameEvent(String eventName, String contentId, String extraContent) {
        delegate.sqSDKTrackGameEvent(eventName, contentId, extraContent);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        delegate.sqSDKUnbindPlatform(activity, userType, callback);
    }

    /**
     * Answered directly by the delegate on the calling thread, with no hop, so it reflects
     * whatever login state the delegate holds at that moment.
     */
    @Override
    public boolean sqSDKhasLogin() {
        return delegate.sqSDKhasLogin();
    }

    /**
     * Login result wrapper. When code is 1, trackLoginSuccess is called with a fresh empty map.
     * Then, for every code, a callback event with type, userType, statusCode and msg is tracked,
     * and only after both does the game's callback run. resultMsg must be non-null because get is
     * called on it. Missing keys just give null values. For example, onResult(1, {msg=ok}) records
     * success, then an event with statusCode 1 and a null userType, then forwards.
     */
    private SDKCallback wrapLoginCallback(Activity hostActivity, final String loginType, final SDKCallback callback){
        return getSDKCallbackProxy(hostActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> resultMsg) {
                if(code==1){
                    HashMap<String, Object> eventParams = new HashMap<String, Object>();
                    RiverDataMonitor.getInstance().trackLoginSuccess(eventParams);
                }
                Map<String, Object> eventParams = new HashMap<String, Object>();
                eventParams.put("type", loginType);
                eventParams.put("userType", resultMsg.get("userType") );
                eventParams.put("statusCode", code);
                eventParams.put("msg", resultMsg.get("msg"));
                RiverDataMonitor.getInstance().trackLoginCallback(eventParams);
                callback.onResult(code, resultMsg);
            }
        });

    }

    /**
     * Bind result wrapper. It records no success event, but it tracks a trackBindCallback event
     * with type, userType, statusCode and msg for every code before forwarding. resultMsg must be
     * non-null, as in the login wrapper.
     */
    private SDKCallback wrapBindCallback(Activity hostActivity, final String callType, final SDKCallback callback){
        return getSDKCallbackProxy(hostActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> resultMsg) {
                Map<String, Object> eventParams = new HashMap<String, Object>();
                eventParams.put("type", callType);
                eventParams.put("userType", resultMsg.get("userType") );
                eventParams.put("statusCode", code);
                eventParams.put("msg", resultMsg.get("msg"));
                RiverDataMonitor.getInstance().trackBindCallback(eventParams);
                callback.onResult(code, resultMsg);
            }
        });
    }

    /**
     * Runs the game's callback first and tracks the "1" invite event only afterwards and only for
     * code 1. If the game's callback throws, that event is skipped. Not passed through the debug
     * proxy.
     */
    private SDKCallback wrapInviteCallback(final SocialType socialType, final SDKCallback callback){
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> resultMsg) {
                callback.onResult(code, resultMsg);
                if(code==1) {
                    RiverDataMonitor.getInstance().trackInvite(socialType, "1");
                }
            }
        };
    }

    /**
     * Same order as the invite wrapper: game callback first, then the "1" share event only for
     * code 1.
     */
    private SDKCallback wrapShareCallback(final SocialType socialType, final SDKCallback callback){
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> resultMsg) {
                callback.onResult(code, resultMsg);
                if(code ==1) {
                    RiverDataMonitor.getInstance().trackShare(socialType, "1");
                }
            }
        };
    }

    /**
     * Behaves like the two-argument logout, forwarding the UserType unchanged on the main thread.
     */
    @Override
    public void sqSDKLogout(final Context applicationContext, final UserType userType, final SDKCallback callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKLogout(applicationContext, userType, callback);
            }
        });

    }

    /**
     * Bundle variant of open link; the Bundle is handed over as is, on the main thread.
     */
    @Override
    public void sqSDKOpenLink(final Activity activity, final String linkType, final Bundle extra, final ShowViewCallback callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenLink(activity, linkType, extra, callback);
            }
        });
    }

    /**
     * Builds a RoleData and an extra map holding isNotificationOpened, tracks trackAddServer on
     * the caller's thread, then queues the delegate call. The activity must be non-null, since its
     * application context is read before anything is queued.
     */
    @Deprecated
    @Override
    public void sqSDKReportServerCode(final Activity activity, final String serverId, final String roleId, final String roleName) {

        RoleData roleData = new RoleData(serverId, roleId, roleName);
        Map<String, Object> extra = new HashMap<String, Object>(4);
        // Read at call time, so the tracked value describes the notification setting when the
        // server was reported, not when the delegate ran.
        boolean isNotificationOpened =  NotificationUtil.isNotificationOpened(activity.getApplicationContext());
        extra.put("isNotificationOpened", isNotificationOpened);
        RiverDataMonitor.getInstance().trackAddServer(roleData, extra);
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKReportServerCode(activity, serverId, roleId, roleName);
            }
        });
    }

    /**
     * Forwarded directly, with the product type and list unchanged.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int productType, List<String> list, SDKCallback callback) {
        delegate.sqSDKRequestGoogleSkuDetail(activity, productType, list, callback);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // Same order as the single-argument init: debug mode first, then the delegate.
        DebugController.initDebugMode(activity);
        delegate.sqSDKInit(activity, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity hostActivity, final SocialType socialType, final String dialogTitle, final Uri imageUri, final String content, final String hashtag, final String link, final SDKCallback callback) {
        // Same tracking as the other share overload: "0" now, "1" on a result code of 1.
        RiverDataMonitor.getInstance().trackShare(socialType, "0");
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(hostActivity, socialType, dialogTitle, imageUri, content, hashtag, link, wrapShareCallback(socialType, callback));
            }
        });
    }

    @Deprecated
    @Override
    public void sqSDKInAppPurchase(final Activity hostActivity, final String productId, final String productName, final String price,final String currency, final String orderId, final String productDescription, final String extra, final int quantity, final SDKCallback callback) {
        // The same PurchaseInfo object is tracked now and captured by wrapPurchaseCallback, so the
        // call event and the success event describe the same purchase, quantity included.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productId, productName, price, currency, orderId, productDescription, extra, quantity);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(hostActivity, productId, productName, price, currency, orderId, productDescription, extra, quantity, wrapPurchaseCallback(hostActivity, purchaseInfo, callback));
            }
        });
    }

    /**
     * Purchase result wrapper. For code 1 it tracks trackPurchaseSuccess with the PurchaseInfo
     * captured at call time, then always forwards. Other codes record nothing, and unlike login
     * and bind the wrapper is not passed through getSDKCallbackProxy.
     */
    private SDKCallback wrapPurchaseCallback(Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> resultMsg) {
                if(code == 1){
                    RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo);
                }
                callback.onResult(code,resultMsg);
            }
        };
    }
    @Deprecated
    @Override
    public void sqSDKInAppPurchase(final Activity hostActivity, final String productId, final String productName, final String price,final String currency, final String orderId, final String productDescription, final String extra, final String receipt, final int quantity, final SDKCallback callback) {
        // Receipt variant; the receipt is part of the tracked PurchaseInfo and is also passed to
        // the delegate.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productId, productName, price, currency, orderId, productDescription, extra, receipt, quantity);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(hostActivity, productId, productName, price, currency, orderId, productDescription, extra, receipt, quantity, wrapPurchaseCallback(hostActivity, purchaseInfo, callback));
            }
        });
    }

    @Override
    public void sqSDKInAppPurchase(final Activity hostActivity, final Bundle purchaseExtra, final SDKCallback callback) {
        // Converts the Bundle on the caller's thread with the delegate's convertPurchaseInfo,
        // which needs the delegate to be a RiverSDKBaseApiImpl. The converted info is used only
        // for tracking; the delegate still receives the raw Bundle.
        PurchaseInfo purchaseInfo = ((RiverSDKBaseApiImpl)delegate).convertPurchaseInfo(hostActivity.getApplicationContext(), purchaseExtra);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        // A final copy lets the anonymous Runnable capture the converted info for the success
        // event.
        final PurchaseInfo finalPurchaseInfo = purchaseInfo;
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(hostActivity, purchaseExtra, wrapPurchaseCallback(hostActivity, finalPurchaseInfo, callback));
            }
        });
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, final Bundle bundle) {

        // Converts the Bundle to RoleData on the caller's thread, with the same cast rule as the
        // Bundle purchase. The converted data is used only for tracking; the delegate still
        // receives the raw Bundle on the main thread.
        RoleData roleData = ((RiverSDKBaseApiImpl)delegate).convertRoleData(bundle);
        Map<String, Object> extra = new HashMap<String, Object>(4);
        boolean isNotificationOpened =  NotificationUtil.isNotificationOpened(activity.getApplicationContext());
        extra.put("isNotificationOpened", isNotificationOpened);
        RiverDataMonitor.getInstance().trackAddServer(roleData, extra);
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKReportServerCode(activity, bundle);
            }
        });
    }


}
