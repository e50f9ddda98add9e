/*
 * Manages interstitial web popups: it holds a popup config (ad list, popup link, daily limits,
 * auto-dismiss time), decides when an event or TCA action may show a popup, and records the show
 * history in shared preferences. A config arrives through setPopupConfig or the deprecated network
 * fetch, which fills popupConfig, configJson and eventNames. popupWindowByEvent (normal mode) or
 * tcaPopupWindowByActionId (TCA mode) then runs the blocking checks, stores the triggering event
 * in shared fields and calls the subclass preloadPopupWindow. Once loading is done,
 * onPopupWindowFinished updates the counters, tracks the show and calls openWindow. The closing,
 * visit and hide calls read the same shared event fields for their tracking.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.TimeUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.host.dr.HostDRManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:弹窗广告管理类
 */
public abstract class PopupManager {
    public static final String TAG = "PopupManager";

    /**
     * SDKPOPUP names the config object inside the deprecated response data, ADLIST the ad array
     * inside the config JSON, and POPUP_EVENT and POPUPIDS are keys in the tracking parameters.
     */
    public static final String SDKPOPUP = "sdkPopup";
    public static final String CHECKED = "checked";
    public static final String DAYS = "days";
    public static final String POPUP_EVENT = "popupEvent";
    public static final String ADLIST = "adList";
    public static final String POPUPIDS = "popupIds";

    // SharedPreferences存储相关的名字
    private static final String PREF_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE";

    /**
     * The event that getPopupConfig fires once a config has been fetched; it only shows a popup if
     * some ad in the config lists this event name.
     */
    public static final String ADD_SERVER = "add_server";
    /**
     * Sent as the WEBVIEW_TAG extra by openPopupWindow.
     */
    public static final String TAG_POPUP_WBVIEW = "TAG_POPUP_WBVIEW";		//设置统一tag

    /*不允许重复弹屏*/
    // 5s
    public static final long PRELOAD_INTERVAL_TIME = 5 * 1000;
    /**
     * Starts at 0, so the first preload is never throttled. It is written only after a preload
     * actually starts, so calls rejected by earlier checks do not restart the 5000 ms window.
     */
    private long lastPreloadTime;

    /**
     * Called from onPopupWindowFinished with the current activity and the stored config;
     * isNotAllowClose is passed through unchanged.
     */
    public abstract void openWindow(Activity activity, PopupConfig popupConfig, boolean isNotAllowClose);

    /**
     * Called by both entry points after every check has passed and before lastPreloadTime is
     * updated.
     */
    public abstract void preloadPopupWindow(Context context, PopupConfig popupConfig);

    /**
     * Event names gathered from every saved ad list. Saving adds names to the set and never
     * removes any; only clearPopupConfig empties it. popupWindowByEvent rejects names not found
     * here.
     */
    private final Set<String> eventNames = new HashSet<String>();

    /**
     * Parsed config and the raw JSON it came from. Both are set together by savePopupConfig and
     * cleared together by clearPopupConfig; deliverPopupConfig rebuilds its output from
     * configJson, not from popupConfig.
     */
    private PopupConfig popupConfig;
    private String configJson;

    // 弹窗事件
    private String popupEvent;
    // 弹窗事件的附加数据
    private String popupEventValue;
    // tca的actionId
    private String tcaActionId;

    /**
     * Bound to the main looper, so auto-dismiss runnables run on the UI thread. notifyVisit
     * removes everything queued here, which cancels a pending auto-dismiss.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PopupManager() {
    }

    // 判断是否应该屏蔽弹窗显示
    private boolean isPopupBlocked(Context context) {
        // With no recorded popup the stored time is 0, so timeDiff is the whole epoch time and the
        // interval and hide checks pass; only the daily count can then block.
        long lastPopupTime = getLastPopupTime(context);
        long now = System.currentTimeMillis();
        long timeDiff = now - lastPopupTime;
        // Integer division truncates to whole hours. For example, 90 minutes since the last popup
        // gives hour = 1, which a showInterval of 2 blocks.
        int hour = (int) (timeDiff / 1000 / 60 / 60);

        // 判断当天显示次数是否超过了最大弹窗次数
        int showNumberOfToday = getShowNumInDay(context);
        // The checks run in order: daily count first, then the hour interval, then user-chosen
        // hide days. Only the first failing reason is logged.
        if (showNumberOfToday >= popupConfig.getMaxTimesInDay()) {
            LogHelper.w(TAG, "超过当天最大显示次数，不能显示！");
            return true;
        }
        // 判断是否达到弹窗最小的间隔
        else if (hour < popupConfig.getShowInterval()) {
            LogHelper.w(TAG, "两次触发显示的时机小于限制时机，不能显示！");
            return true;
        }
        // 判断用户是否选择隐藏
        else {
            int hiddenDay = getHideDays(context);
            // 有设置隐藏天数，判断现在时间是否在隐藏时间内，在则不显示
            if (hiddenDay > 0 && timeDiff < hiddenDay * 24L * 60 * 60 * 1000) {
                LogHelper.w(TAG, "用户选择了隐藏，近" + hiddenDay + "天内隐藏，不能显示！");
                return true;
            }
        }
        return false;
    }

    /**
     * 重置当天的展示次数
     * @param context
     */
    private void resetShowNumIfNotToday(Context context) {
        // Must run before any count is read for a new day. A last popup time of 0 counts as not
        // today, so the count resets to 0.
        long lastTime = getLastPopupTime(context);
        // 判断是否是当天，不是则为0
        if (!TimeUtil.isToday(lastTime)) {
            setShowNumInDay(context, 0);
        }
    }

    /**
     * Reads the last popup time before the caller overwrites it. If the last show was today, a
     * count of 2 becomes 3; otherwise the count restarts at 1.
     */
    private void incrementShowNumInDay(Context context) {
        // 判断是否是当天，决定数值+1或者重置数值
        long lastTime = getLastPopupTime(context);
        if (TimeUtil.isToday(lastTime)) {
            int showNumberOfToday = getShowNumInDay(context);
            setShowNumInDay(context, showNumberOfToday + 1);
        } else {
            setShowNumInDay(context, 1);
        }
    }

    /**
     * 打开Webview弹窗窗口
     *
     * @param activity
     * @param webviewIntent
     * @param url
     * @param isNotAllowClose
     */
    public static void openPopupWindow(Activity activity, Intent webviewIntent, String url, Boolean isNotAllowClose) {
        // Static helper that starts the popup web activity over the given activity with a
        // transparent, toolbar-less WebView, marking the URL as already preloaded.
        if (webviewIntent == null) {
            LogHelper.w(TAG, "webviewIntent is Null. cant show popup window!");
            return;
        }

        //获取当前activity
        Activity mainActivity = RiverSDKApplicationProxy.getCurrentActivity();
        // Reference comparison: the popup opens only if the given activity is the one the
        // application proxy reports as current.
        if(mainActivity!=activity){
            LogHelper.w(TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }

        WebviewOptions options = new WebviewOptions();

        options.setTransparent(true);
        // isNotAllowClose is a Boolean that is unboxed here, so it must not be null. When closing
        // is not allowed, back does not finish the page.
        options.setBackToFinish(!isNotAllowClose);
        options.setHideToolbar(true);
        int exitEnterAnim = ResourceUtils.getAnimId(activity,"r1_webview_hide_anim");
        options.setExitAnimId(exitEnterAnim);

        Bundle bundle = new Bundle();
        bundle.putParcelable("WEBVIEW_OPTIONS", options);
        bundle.putString("URL", url);
        // The options and URL travel in one bundle; URL_PRELOADED and WEBVIEW_TAG are added as
        // separate extras on the same intent.
        webviewIntent.putExtras(bundle);
        webviewIntent.putExtra("URL_PRELOADED", true);
        webviewIntent.putExtra("WEBVIEW_TAG", TAG_POPUP_WBVIEW);

        activity.startActivity(webviewIntent);

        int enterAnimId = ResourceUtils.getAnimId(activity,"r1_webview_enter_anim");
        // overridePendingTransition has to come right after startActivity to affect that
        // transition; r1_webview_hide_anim is used as both the options exit animation and the
        // outgoing animation here.
        activity.overridePendingTransition(enterAnimId, ResourceUtils.getAnimId(activity,"r1_webview_hide_anim"));
    }

    /**
     * Called when the game passes a null config. Show counts, hide days and last popup time stay
     * in preferences.
     */
    public void clearPopupConfig() {
        popupConfig = null;
        configJson = null;
        eventNames.clear();
    }

    /**
     * Tracks close_window using the event, value and TCA action kept from the last trigger, plus
     * the IDs of ads that still match them at close time.
     */
    public void closePopupStatistic(){
        Map<String, Object> params = new HashMap<String, Object>();

        if (StringVerifyUtil.isNotEmpty(popupEvent)) {
            params.put(POPUP_EVENT, popupEvent);
        }
        if (StringVerifyUtil.isNotEmpty(popupEventValue)) {
            params.put("popupEventValue", popupEventValue);
        }
        if (StringVerifyUtil.isNotEmpty(tcaActionId)) {
            params.put("popupTcaActionId", tcaActionId);
        }


        String filterString = popupEvent;
        // Matching is redone now, so ads whose time window has ended since the show are left out
        // of popupIds.
        List<PopupAdInfo> filterAdLists = findMatchingAds(filterString,tcaActionId);
        String popupIds = buildPopupIds(filterAdLists);
        params.put(POPUPIDS,popupIds);
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "close_window", params);
    }

    /**
     * Returns a copy of the saved config JSON with ADLIST reduced to the ads matching the current
     * event or TCA action; all other keys are kept. Any exception is caught and the empty string
     * is returned.
     */
    public String deliverPopupConfig() {
        String newPopupConfig = "";
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            JSONArray jsonArray = jsonObject.getJSONArray(ADLIST);

            List<JSONObject> filterAdList = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                // Each entry is parsed to PopupAdInfo only to test the match; the original
                // JSONObject is what gets kept.
                PopupAdInfo popupAdInfo = GsonWrapper.getGson().fromJson(temp.toString(), PopupAdInfo.class);
                if(isAdMatched(popupEvent,tcaActionId,popupAdInfo)){
                    filterAdList.add(temp);
                }
            }
            jsonObject.put(ADLIST, new JSONArray(filterAdList));
            newPopupConfig = jsonObject.toString();
            LogHelper.d(TAG, "deliverPopupConfig=" + newPopupConfig);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newPopupConfig;
    }

    /**
     * Default 0 means no hide is active.
     */
    public int getHideDays(Context context) {
        return ApplicationPrefUtils.getInt(context, PREF_STORAGE_NAME, "PREF_HIDE_DAYS", 0);
    }

    // 获取广告配置消息，如果请求成功，则触发弹屏事件”add_server“
    @Deprecated
    public void getPopupConfig(final Activity activity) {
        // Deprecated fetch path. It uses the application context for preferences and the request
        // but keeps the activity for showing the popup.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "getPopupConfig");

        // 请求参数
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("loginAccount", loginAccount);
        params.putString("uid", uid);
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);


        RequestEntity requestEntity = RequestEntity.obtain(params);
        // The request is posted without waiting; everything after success runs in the callback.
        String url = HostDRManager.getInstance().getURL(7, "sdkInit/enterServer");
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "getPopupConfig callbackSuccess result:" + (result == null ? "null" : result.toString()));
                if (result != null) {
                    int resultCode = result.optInt("result");
                    // Only result 1 is accepted. The data string is unwrapped by
                    // savePopupConfig(String), then the daily count is reset if needed before the
                    // ADD_SERVER trigger, so the block check sees the correct count.
                    if (resultCode == 1) {
                        String datas = result.optString("data");
                        savePopupConfig(datas);
                        // 判断是否是当天，决定是否更新本地保存的当天显示窗口的次数
                        resetShowNumIfNotToday(context);
                        // 获取到网络广告信息，触发add_server弹窗
                        popupWindowByEvent(activity, ADD_SERVER);
                    } else {
                        LogHelper.i(TAG, "getPopupConfig Success,But invalid!");
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getPopupConfig error :" + errorMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context, url, requestEntity, false, callback);
    }

    /**
     * Builds the same request fields as getPopupConfig from the SDK and user singletons; values
     * may be null if the user data is not set.
     */
    public Bundle getPopupConfigParams(){
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("loginAccount", loginAccount);
        params.putString("uid", uid);
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);

        return params;
    }

    // 获取今天内弹出广告的次数
    public int getShowNumInDay(Context context) {
        // Default 0 when nothing has been stored yet.
        return ApplicationPrefUtils.getInt(context, PREF_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }

    /**
     * params is a JSON object string turned into a Map for the visit tracking. A parse error is
     * caught and printed, and the pending callbacks are then left in place.
     */
    public void notifyVisit(String params) {
        try {
            Map map = GsonWrapper.getGson().fromJson(params, Map.class);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", map);

            //取消待执行的自动关闭任务
            if(handler!=null){
                // A null token removes every callback and message on this handler, which stops the
                // auto-dismiss.
                handler.removeCallbacksAndMessages(null);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹屏逻辑（普通逻辑、TCA逻辑）完成后调用该逻辑，真正打开广告
     * @param context
     * @param view
     * @param isNotAllowClose
     */
    public void onPopupWindowFinished(final Context context,final SDKWebView view,boolean isNotAllowClose) {
        LogHelper.i(TAG, "onPopupWindowFinished");

        // Order matters. The increment reads the old last popup time to tell whether it was today,
        // so it must come before setLastPopupTime. The hide days are cleared so an earlier choice
        // does not carry over once a popup is shown.
        incrementShowNumInDay(context);

        // 将用户选择的隐藏天数恢复默认
        setHideDays(context, 0);

        setLastPopupTime(context, System.currentTimeMillis());

        // 统计弹窗事件
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(POPUP_EVENT, popupEvent);

        if (StringVerifyUtil.isNotEmpty(popupEventValue)) {
            params.put("popupEventValue", popupEventValue);
        }

        if (StringVerifyUtil.isNotEmpty(tcaActionId)) {
            params.put("popupTcaActionId", tcaActionId);
        }

        // Uses the stored popupEvent and tcaActionId, so the popupIds sent match the ones sent
        // with preload_window for the same trigger.
        String filterString = popupEvent;
        List<PopupAdInfo> filterAdLists = findMatchingAds(filterString,tcaActionId);
        String popupIds = buildPopupIds(filterAdLists);
        params.put(POPUPIDS,popupIds);

        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", params);

        // 打开透明WebView
        openWindow(RiverSDKApplicationProxy.getCurrentActivity(), popupConfig, isNotAllowClose);

        // autoDismiss is in seconds; for example, 10 schedules the finish after 10,000 ms. A value
        // of 0 or less disables it.
        if (popupConfig.getAutoDismiss() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view's context is expected to be a MutableContextWrapper whose base is
                    // the web activity; the activity is finished only if it is still valid.
                    MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) view.getContext();
                    if(CommonUtils.isValidActivity(mutableContextWrapper)){
                        Activity webViewActivity = (Activity) mutableContextWrapper.getBaseContext();
                        webViewActivity.finish();
                    }
                }
            }, popupConfig.getAutoDismiss() * 1000);
        }
    }

    public void popupWindowByEvent(Activity activity, String eventName) {
        // Normal mode only: a TCA-mode config is ignored here and has to go through
        // tcaPopupWindowByActionId.
        if (popupConfig == null || popupConfig.isTcaMode() || eventName == null) {
            LogHelper.w(TAG, "popupWindowByEvent 返回的弹屏配置为空、不合法或者eventName为空！");
            return;
        }

        // Cheap pre-filter before any ad is tested. findMatchingAds below still checks the exact
        // name and time window.
        if(!eventNames.contains(eventName)) {
            LogHelper.w(TAG, "popupWindowByEvent eventName:" + eventName + " 不在配置的列表内！");
            return;
        }

        // 获取广告列表和popup弹出链接，不合法直接返回
        final List<PopupAdInfo> adLists = popupConfig.getAdInfoList();
        String popupLink = popupConfig.getPopupLink();
        if (adLists == null || adLists.isEmpty() || TextUtils.isEmpty(popupLink)) {
            LogHelper.w(TAG, "popupWindowByEvent 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }

        // 判断是否应该屏蔽弹窗显示
        if (isPopupBlocked(activity)) {
            return;
        }

        //如果没有匹配的广告，不弹屏
        List<PopupAdInfo> matchingAds = findMatchingAds(eventName,"");
        // An empty tcaActionId makes isAdMatched compare by event name. Ads outside their start
        // and end times do not count.
        if(matchingAds.isEmpty()) {
            LogHelper.w(TAG, "popupWindowByEvent eventName：" + eventName + " 没有匹配到广告！");
            return;
        }

        //防止重复弹屏
        if (System.currentTimeMillis() - lastPreloadTime < PRELOAD_INTERVAL_TIME) {
            return;
        }

        // 更新弹窗事件
        popupEvent = eventName;
        popupEventValue = null;
        tcaActionId = null;

        // 开始打开弹窗，统计预加载成功事件
        trackPreloadWindow(eventName, matchingAds);

        // 预加载弹窗
        preloadPopupWindow(activity, popupConfig);

        // Written after the preload call, so a second trigger within 5 s of this one returns
        // before touching any shared field.
        lastPreloadTime = System.currentTimeMillis();
    }

    /**
     * Tracks preload_window with the matched ad IDs joined by "|".
     */
    private void trackPreloadWindow(String eventName, List<PopupAdInfo> matchingAds) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(POPUP_EVENT, eventName);

        if (StringVerifyUtil.isNotEmpty(popupEventValue)) {
            params.put("popupEventValue", popupEventValue);
        }
        if (StringVerifyUtil.isNotEmpty(tcaActionId)) {
            params.put("popupTcaActionId", tcaActionId);
        }

        String popupIds = buildPopupIds(matchingAds);
        params.put(POPUPIDS,popupIds);

        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", params);
    }

    /**
     * 解析配置消息并初始化成功
     *
     * @param data
     */
    @Deprecated
    public void savePopupConfig(final String data) {
        // Expects the response data object; the popup config sits under the sdkPopup key and is
        // stored as that inner string.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            String datasTemp = json.optString(SDKPOPUP);
            popupConfig = GsonWrapper.getGson().fromJson(datasTemp, PopupConfig.class);
            configJson = datasTemp;
            // The ad list's event names are added to eventNames; parse failures are caught and
            // printed, leaving the earlier config in place.
            if (popupConfig != null && popupConfig.getAdInfoList() != null) {
                for (PopupAdInfo ad : popupConfig.getAdInfoList()) {
                    eventNames.add(ad.getEventName());
                }
            }
        } catch (JsonSyntaxException  | JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The game passes the config object itself, not wrapped under sdkPopup. A null result or a
     * missing ad list leaves eventNames unchanged.
     */
    public void savePopupConfig(JSONObject data) {
        try {
            String dataStr = data.toString();
            popupConfig = GsonWrapper.getGson().fromJson(dataStr, PopupConfig.class);
            configJson = dataStr;
            if (popupConfig != null && popupConfig.getAdInfoList() != null) {
                for (PopupAdInfo ad : popupConfig.getAdInfoList()) {
                    eventNames.add(ad.getEventName());
                }
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param context
     * @param checked 本次设置不在显示
     * @param days 设置隐藏天数
     * @param popupIds 某个广告Id
     * @param eventName 弹屏事件
     */
    public void setHide(Context context, boolean checked, int days, String popupIds,String eventName) {
        // Tracks only when checked is true, but hide days are stored either way. days = 0
        // therefore clears an earlier hide.
        if (checked) {
            Map<String, Object> params = new HashMap<String, Object>();
            int showNumberOfToday = getShowNumInDay(context);
            params.put("show_times_in_a_day", showNumberOfToday);
            params.put("hide_days", days);
            params.put(POPUPIDS, popupIds);
            params.put(POPUP_EVENT, eventName);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", params);
        }
        setHideDays(context, days);
    }

    /**
     * Read by isPopupBlocked against the last popup time, so the hide period is counted from the
     * last show.
     */
    public void setHideDays(Context context, int hideDays) {
        ApplicationPrefUtils.setInt(context, PREF_STORAGE_NAME, "PREF_HIDE_DAYS", hideDays);
    }

    /**
     * A null config clears the current one. Otherwise the new config is saved and a count left
     * from an earlier day is reset to 0.
     */
    @RiverLogger
    public void setPopupConfig(Activity activity, JSONObject data) {
        LogHelper.d(TAG, "setPopupConfig activity=" + activity + " data=" + data);
        if (data == null) {
            // 游戏清空配置
            clearPopupConfig();
        } else {
            savePopupConfig(data);
            // 判断是否是当天，如果不是当天，重置当天的显示次数为0
            resetShowNumIfNotToday(activity.getApplicationContext());
        }
    }

    /**
     * Holds the number of popups shown on the day of the last popup time; resetShowNumIfNotToday
     * and incrementShowNumInDay keep it in line with that day.
     */
    public void setShowNumInDay(Context context, int num) {
        ApplicationPrefUtils.setInt(context, PREF_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", num);
    }

    /**
     * TCA模式弹屏入口
     * @param activity 当前游戏的活动
     * @param tcaActionId tca返回的actionId
     * @param eventName 弹屏事件
     * @param eventValue 弹屏事件值
     */
    public void tcaPopupWindowByActionId(Activity activity, String tcaActionId, String eventName, String eventValue) {
        // TCA mode only, and tcaActionId must not be null. The checks mirror popupWindowByEvent
        // but without the eventNames pre-filter.
        if (popupConfig == null || !popupConfig.isTcaMode() || tcaActionId == null) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId 返回的弹屏配置为空、不合法或者tcaActionId为空！");
            return;
        }

        // 获取广告列表和popup弹出链接，不合法直接返回
        final List<PopupAdInfo> adLists = popupConfig.getAdInfoList();
        String popupLink = popupConfig.getPopupLink();
        if (adLists == null || adLists.isEmpty() || TextUtils.isEmpty(popupLink)) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }

        // 判断是否应该屏蔽弹窗显示
        if (isPopupBlocked(activity)) {
            return;
        }

        //如果没有匹配的广告，不弹屏
        List<PopupAdInfo> matchingAds = findMatchingAds(eventName,tcaActionId);
        if(matchingAds.isEmpty()) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId eventName：" + eventName + " 或 tcaActionId：" + tcaActionId + " 没有匹配到广告！");
            return;
        }

        //防止重复弹屏
        if (System.currentTimeMillis() - lastPreloadTime < PRELOAD_INTERVAL_TIME) {
            return;
        }

        // 更新弹窗事件
        popupEvent = eventName;
        // All three trigger fields are replaced here, so later show, close and deliver calls
        // report this action.
        popupEventValue = eventValue;
        this.tcaActionId = tcaActionId;

        // 开始打开弹窗，统计预加载成功事件
        trackPreloadWindow(eventName, matchingAds);
        preloadPopupWindow(activity, popupConfig);

        lastPreloadTime = System.currentTimeMillis();
    }


    /**
     * Joins popup IDs with "|"; for example, ads 11, 12 and 13 give "11|12|13". A null or empty
     * list gives "".
     */
    private String buildPopupIds(List<PopupAdInfo> adInfoList) {
        //弹屏多個id需要附加上特定的分隔符
        if (adInfoList == null || adInfoList.isEmpty()){
            return "";
        }

        StringBuilder popupIdsTemp = new StringBuilder();
        popupIdsTemp.append(adInfoList.get(0).getPopupId());
        if(adInfoList.size()>1){
            for (int i = 1; i < adInfoList.size(); i++) {
                popupIdsTemp.append("|");
                popupIdsTemp.append(adInfoList.get(i).getPopupId());
            }
        }
        return popupIdsTemp.toString();
    }

    /**
     * 通过查找弹屏事件event和tca的actionId来获取匹配的弹屏广告
     * @param eventName 弹屏事件
     * @param tcaActionId tca的actionId
     * @return 符合要求的广告信息
     */
    private List<PopupAdInfo> findMatchingAds(String eventName, String tcaActionId) {
        List<PopupAdInfo> matchingAds = new ArrayList<>();
        // An empty or null event name gives an empty list even when a TCA action ID is supplied.
        if (TextUtils.isEmpty(eventName))
            return matchingAds;

        for (PopupAdInfo info : popupConfig.getAdInfoList()) {
            if (isAdMatched(eventName, tcaActionId, info)) {
                matchingAds.add(info);
            }
        }
        return matchingAds;
    }

    /**
     * 判断广告信息是否匹配eventName或者tca的ActionId
     * @param eventName 弹屏事件名称
     * @param tcaActionId tca的actionId
     * @param popupAdInfo 广告信息
     * @return 匹配或不匹配
     */
    private boolean isAdMatched(String eventName, String tcaActionId, PopupAdInfo popupAdInfo) {
        //活动时间判断
        long currentTime = System.currentTimeMillis();
        // Both bounds are strict: an ad is active only between its start and end times, never at
        // either exact millisecond.
        boolean timeMatch = currentTime > popupAdInfo.getAdStartTime() && currentTime < popupAdInfo.getAdEndTime();

        //条件判断
        if(StringVerifyUtil.isNotEmpty(tcaActionId)){
            // A non-empty action ID takes precedence: the ad's event name is then ignored, and the
            // reverse holds in the else branch.
            return tcaActionId.equals(popupAdInfo.getTcaActionId()) && timeMatch;
        }else{
            return eventName.equals(popupAdInfo.getEventName()) && timeMatch;
        }
    }

    //保存上次弹窗的时间戳
    private void setLastPopupTime(Context context, long timeStamp) {
        // Also serves as the reference point for the day check, the show interval and the hide
        // period.
        ApplicationPrefUtils.setLong(context, PREF_STORAGE_NAME, "PREF_LAST_POPUP_TIME", timeStamp);
    }

    private long getLastPopupTime(Context context) {
        return ApplicationPrefUtils.getLong(context, PREF_STORAGE_NAME, "PREF_LAST_POPUP_TIME", 0);
    }
}
