/*
 * Base for push-notification handling: subclasses supply token upload, route execution and the
 * permission dialog, and may override click reporting. This class wires them to login events and
 * intents. On construction it subscribes to LOGOUT and SWITCH_ACCOUNT, which clear the stored
 * token, and to LOGIN, which uploads, reports and checks permission. A notification tap reaches
 * onCreate, which stores its String extras as JSON in FirebaseDao, or onNewIntent, which routes at
 * once. onReportServerCode sets roleData and replays stored data, and handleRoute runs a route
 * only with role data and a logged-in user, then clears the stored data.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.eventbus.ISubscriber;
import com.lanrato.riversdk.core.eventbus.RiverEventBus;
import com.lanrato.riversdk.core.eventbus.model.SDKEvent;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FirebaseManager {
    protected static final String TAG = "FirebaseManager";

    /**
     * Shared singleton storage, so the token, the pending notification data and the dialog
     * throttle are the same for every subclass.
     */
    protected FirebaseDao mFirebaseDao = FirebaseDao.getInstance();
    protected Gson mGson = GsonWrapper.getGson();

    /** the keys of notification content */
    public static final String SEND_ID = "SEND_ID";
    /**
     * Intent action that marks a notification tap; onCreate and onNewIntent ignore any other
     * action.
     */
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";

    /** the value of notification route */
    public static final String OPEN_WEBVIEW = "webview";
    /**
     * Route values and labels meant for subclasses' executeRoute; no code in this class reads
     * them.
     */
    public static final String OPEN_BROWSER = "browser";
    public static final String HIDE_WINDOW = "hide_window";
    public static final String HIDE_WINDOW_STR = "隐藏浮层";
    public static final String OPEN_WINDOW = "open_window";
    public static final String OPEN_WINDOW_STR = "打开浮层";
    public static final String FB_SHARE = "fb_share";
    public static final String FB_SOCIAL = "fb_social";
    
    /**
     * Set only by onReportServerCode; until then handleRoute skips executeRoute.
     */
    protected RoleData roleData;

    private void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }

    public abstract void uploadFirebaseTokenToServer(Activity activity);

    public void reportNotificationClick(Context context) {
    }

    /**
     * Handlers are registered per instance on construction, and in each of them only event code 1
     * triggers any work.
     */
    public FirebaseManager() {
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.POSTING, "LOGOUT", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent event) {
                if (event.getCode() == 1) {
                    destroy();
                }
            }
        });
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.POSTING, "SWITCH_ACCOUNT", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent event) {
                if (event.getCode() == 1) {
                    destroy();
                }
            }
        });
        // Runs on a background thread, so upload and click reporting happen off the main thread.
        // The permission check is posted back to the main thread because it may show a dialog.
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.BACKGROUND, "LOGIN", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent event) {
                switch (event.getCode()) {
                    case 1:
                        Activity ctx = RiverSDKApplicationProxy.getCurrentActivity();
                        uploadFirebaseTokenToServer(ctx);
                        reportNotificationClick(ctx);
                        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The current activity is read again when the runnable runs, after
                                // the 1500 delay, instead of reusing ctx, since the foreground
                                // activity may have changed by then.
                                checkPermissionStatusInterGame(RiverSDKApplicationProxy.getCurrentActivity());
                            }
                        }, 1500);
                        break;
                }
            }
        });
    }

    /**
     * Clears the stored firebase token.
     */
    public void destroy() {
        // Uses the application context, so clearing works without a live activity.
        Context ctx = RiverSDKApplicationProxy.getApplication();
        mFirebaseDao.setFirebaseToken(ctx, "");
    }

    public void onCreate(Context context, Intent intent) {
        LogHelper.d(TAG, "onCreate");
        String action = intent.getAction();
        // A launch from a notification is only recorded here, not routed, because roleData is set
        // later by onReportServerCode, which replays the stored data.
        if (ACTION_OPEN_GAME_ACTIVITY.equals(action)) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                Map<String, String> dataMap = new HashMap<>();
                for (String key : bundle.keySet()) {
                    Object object = bundle.get(key);
                    LogHelper.d(TAG, "onCreate intent key:" + key + ",value:" + object);
                    // Non-String extras are dropped, so the stored JSON and the Bundle rebuilt in
                    // onReportServerCode hold only strings. For example, extras {SEND_ID:"a", n:5}
                    // are stored as {"SEND_ID":"a"}.
                    if (object instanceof String) {
                        dataMap.put(key, (String) object);
                    }
                }
                String notificationData = null;
                try {
                    notificationData = mGson.toJson(dataMap);
                    LogHelper.d(TAG, "onCreate notification data=" + notificationData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If Gson throws, notificationData stays null, so nothing is stored and
                // onNotificationClick is not called. An empty map still serializes to "{}" and
                // passes this check.
                if (StringVerifyUtil.isNotEmpty(notificationData)) {
                    mFirebaseDao.setNotificationData(context, notificationData);

                    // Read from the original Bundle, so sendId is null when the extra is absent.
                    String sendId = bundle.getString(SEND_ID);
                    onNotificationClick(context, sendId);
                }
            }
        }
    }

    /**
     * Unlike onCreate, a tap while the game is running routes at once and stores nothing. If
     * roleData is not set yet, handleRoute skips the route and clears any stored data.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent action:" + (intent == null?"null" : intent.getAction()));
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_OPEN_GAME_ACTIVITY.equals(action)) {
                if (intent.getExtras() != null) {
                    Bundle bundle = intent.getExtras();
                    String sendId = bundle.getString(SEND_ID);
                    onNotificationClick(activity, sendId);

                    handleRoute(activity, bundle);
                }
            }
        }
    }

    public void onReportServerCode(Activity activity, RoleData roleData) {
        // Role data must be set before handleRoute checks it; otherwise the stored launch data
        // would be cleared without routing.
        setRoleData(roleData);

        Context ctx = activity.getApplicationContext();

        String notificationData = mFirebaseDao.getNotificationData(ctx);
        LogHelper.d(TAG, "onReportServerCode:data=" + notificationData);
        if (!TextUtils.isEmpty(notificationData)) {
            Map<String, Object> result = null;
            try {
                // Gson reads JSON strings back as String for Object values, so the cast below
                // holds for the string-only data that onCreate writes.
                result = mGson.fromJson(notificationData, new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                Bundle bundle = new Bundle();
                Set<String> keys = result.keySet();
                for (String key : keys) {
                    bundle.putString(key, (String) result.get(key));
                }

                handleRoute(activity, bundle);
            }
        }
    }

    protected abstract void onNotificationClick(Context context, String sendId);

    protected abstract void executeRoute(Activity activity, Bundle bundle);

    protected void handleRoute(Activity activity, Bundle bundle) {
        // A null bundle returns before the stored data is cleared.
        if (bundle == null) return;
        if (roleData != null && UserInformation.getInstance().getLoginStatus()) {
            executeRoute(activity, bundle);
        }

        // Cleared whether or not executeRoute ran, so stored data drives at most one route
        // attempt.
        mFirebaseDao.setNotificationData(activity.getApplicationContext(), "");
    }


    /**
     * display notification dialog
     */
    public abstract void showPermissionDialog(Activity ctx);

    /**
     * Shows the notification permission dialog when notifications are off,
     * throttled by how often it has already been shown.
     */
    public void checkPermissionStatusInterGame(Activity activity) {
        // A setting of "0" turns the dialog off completely and also skips the count reset below.
        if ("0".equals(SDKInformation.getInstance().getRiverSDKSettings(activity).getShowNotificationDialog())) {
            return;
        }

        if(!CommonUtils.isValidActivity(activity)) {
            LogHelper.e(TAG, "checkPermissionStatusInterGame activity[" + activity + "] is invalid!!");
            return;
        }

        LogHelper.d(TAG, "checkPermissionStatusInterGame");
        // With notifications on, the count resets to 0 but the time is kept. If they are later
        // turned off, the dialog shows on the next check without waiting.
        if (NotificationUtil.isNotificationOpened(activity.getApplicationContext())) {
            mFirebaseDao.setLastShowPermissionDialogCount(activity.getApplicationContext(), 0);
        } else {
            // Seven days in milliseconds (604,800,000) fits in an int. Thirty days (2,592,000,000)
            // exceeds Integer.MAX_VALUE, so 30L forces long arithmetic.
            long timezone = 7 * 24 * 60 * 60 * 1000;
            long monthTimezone = 30L * 24 * 60 * 60 * 1000;
            long currentTime = System.currentTimeMillis();
            long lastShowTime =  mFirebaseDao.getLastShowPermissionDialogTime(activity.getApplicationContext());
            int count = mFirebaseDao.getLastShowPermissionDialogCount(activity.getApplicationContext());

            // Count 0 shows at once; counts 1 to 3 need more than 7 days since the last show; 4
            // and above need more than 30 days. Starting from 0, the first show is immediate,
            // shows two to four are weekly, and later ones are monthly.
            if(count == 0) {
                // never shown yet
                recordPermissionDialogShown(activity);
            } else if(count > 3) {
                // shown more than 3 times: at most once every 30 days
                if(currentTime - lastShowTime > monthTimezone) {
                    recordPermissionDialogShown(activity);
                }
            } else {
                // otherwise at most once every 7 days
                if(currentTime - lastShowTime > timezone) {
                    recordPermissionDialogShown(activity);
                }
            }
        }
    }

    private void recordPermissionDialogShown(Activity activity) {
        // The dialog is shown first, then the time is saved and the count is read fresh from
        // storage and incremented by one.
        showPermissionDialog(activity);
        long currentTime = System.currentTimeMillis();
        mFirebaseDao.setLastShowPermissionDialogTime(activity.getApplicationContext(), currentTime);
        int newCount = mFirebaseDao.getLastShowPermissionDialogCount(activity.getApplicationContext()) + 1;
        mFirebaseDao.setLastShowPermissionDialogCount(activity.getApplicationContext(), newCount);
    }
}
