/*
 * Keeps one app-wide review (rating) configuration and decides when a review dialog may be shown.
 * The configuration comes in as JSON, either from setSDKReviewConfig or from the older network
 * request. It is saved as a raw string in shared preferences and parsed lazily into a cached
 * ReviewConfig. The cached config's isTca flag sends each request to one of two show paths:
 * checkShowReviewDialog, which matches a reported event against the configured event and
 * threshold, or tcaShowReviewDialog, which skips that match. A showStatus flag stops a second
 * dialog for the rest of the process once one has been shown. That flag is cleared only when the
 * config is removed.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.host.dr.HostDRManager;
import com.lanrato.riversdk.core.score.AppScoreBeanItem;
import com.lanrato.riversdk.core.score.view.DialogParams;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewManager {
    public static final String TAG = "GameReviewManager";
    private static final String RIVERSDK_REVIEW_SP_STORAGE = "RIVERSDK_REVIEW_SP_STORAGE";
    /**
     * Parsed cache. When it is null, getReviewConfig reloads it from preferences. Saving a new
     * string to preferences alone does not refresh a cached object.
     */
    private ReviewConfig reviewConfig;
    private ReviewDialogListener mListener;
    /**
     * Set true after a dialog is shown. Within this class it is reset only by removeLocalConfig,
     * so it blocks every later show until then.
     */
    private boolean showStatus = false;

    private GameReviewManager() {
    }

    //单例模式
    private static volatile GameReviewManager instance;

    private ReviewConfig getReviewConfig(Context context) {
        if (reviewConfig == null) {
            // An empty stored string or JSON that fails to parse leaves the cache null, so the
            // next call reads preferences again.
            String configStr = this.getLocalConfig(context);
            reviewConfig = parseReviewConfig(configStr);
            if (reviewConfig == null) {
                // When nothing is stored, the remove also resets showStatus.
                if (StringVerifyUtil.isEmpty(configStr)) {
                    removeLocalConfig(context);
                }
            }
        }
        return reviewConfig;
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    private ReviewConfig parseReviewConfig(String reviewConfigStr) {
        ReviewConfig reviewConfig = null;
        if (StringVerifyUtil.isEmpty(reviewConfigStr)) {
            return null;
        }
        try {
            Gson gson = GsonWrapper.getGson();
            // Any parse error is logged and swallowed, and the method then returns null in place
            // of a partly built object.
            reviewConfig = gson.fromJson(reviewConfigStr, ReviewConfig.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "parseReviewConfig error!!");
        }
        return reviewConfig;
    }

    private String getLocalConfig(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", "");
    }


    private void setLocalConfig(Context context, String configJson) {
        ApplicationPrefUtils.setString(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG", configJson);
    }

    private boolean getEventRecord(Context context, String event) {
        // Per-event flag keyed by the event name itself in the same preference file. It defaults
        // to false, and this class only ever reads it.
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_REVIEW_SP_STORAGE, event, false);
    }

    private boolean isRecord(Context context, String event) {
        return getEventRecord(context, event);
    }

    public void removeLocalConfig(Context context) {
        // Clearing the cache and the show flag together lets a later config show a dialog again.
        this.reviewConfig = null;
        this.setShowStatus(false);
        ApplicationPrefUtils.remove(context, RIVERSDK_REVIEW_SP_STORAGE, "PREF_REVIEW_CONFIG");
    }

    /**
     * 满足条件，显示评分弹框
     *
     * @param activity
     * @param event
     * @param eventValue
     */
    public void checkShowReviewDialog(Activity activity, String event, String eventValue) {
        if (null == activity) {
            LogHelper.w(TAG, "showReviewDialog activity为空请重试！");
            return;
        }
        Context context = activity.getApplicationContext();
        ReviewConfig reviewConfig = getReviewConfig(context);
        //先校验后端返回配置
        if (null == reviewConfig || !reviewConfig.isValid() || reviewConfig.isTca()) {
            LogHelper.w(TAG, "showReviewDialog 后端返回配置信息未开启或无效！");
            return;
        }
        AppScoreBeanItem reviewContent = reviewConfig.getData();
        if (null == reviewContent || reviewContent.getShowInfo() == null || isShowing()) {
            LogHelper.w(TAG, "showReviewDialog 评分文案相关信息为空，或者当前正在显示！");
            return;
        }
        //根据event值，能否进行评分填写
        if (!isNeedShow(reviewContent, event, eventValue) || isRecord(context, event)) {
            LogHelper.w(TAG, "showReviewDialog eventName： " + event + " eventValue：" + eventValue + " 不匹配，或者当前事件已经触发显示过了！");
            return;
        }
        // The dialog gets the configured threshold value, not the eventValue reported by the
        // caller.
        CommonDialogManager.INSTANCE.showReviewDialog(activity, new DialogParams(reviewContent, reviewContent.getShowInfo(), reviewContent.getUiConfig(), event, reviewContent.getEventValue(), reviewContent.getTcaActionId(), reviewContent.getActionCreateId()));
        setShowStatus(true);
    }

    private boolean isShowing() {
        return showStatus;
    }

    private void setShowStatus(boolean isShowStatus) {
        this.showStatus = isShowStatus;
    }

    /**
     * true 可以继续走弹框显示
     *
     * @param reportEvent
     * @param value
     * @return
     */
    private Boolean isNeedShow(AppScoreBeanItem content, String reportEvent, String value) {
        // Example: config eventName "level" and eventValue "10". Reporting ("LEVEL", "12") gives
        // true because the name match ignores case and 12 >= 10. Reporting "8" gives false. A
        // non-numeric or null value throws, is caught, and gives false. An empty configured value
        // accepts any value for a matching name.
        boolean result = false;
        try {
            if (content == null) {
                return false;
            }
            String eventName = content.getEventName();
            String eventValue = content.getEventValue();
            // A null configured eventName throws here; the catch turns that into false.
            if (eventName.equalsIgnoreCase(reportEvent)) {
                if (StringVerifyUtil.isNotEmpty(eventValue)) {
                    int eventValueInt = Integer.parseInt(eventValue);
                    int valueInt = Integer.parseInt(value);
                    if (valueInt < eventValueInt) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        mListener = listener;
    }

    public ReviewDialogListener getReviewDialogListener() {
        return mListener;
    }

    public interface ReviewDialogListener {
        /**
         * The implementer opens the given url for the activity; this class only stores and returns
         * the listener.
         */
        void openBrowserWithSession(Activity activity, String url);
    }

    /***
     * 校验后端返回内容是否有效
     * 逐级检查一级字段及showInfo字段是否为空
     * 空字符串为无效
     *
     * @param jsonString
     * @return
     */
    private Boolean checkIsValid(String jsonString) {
        // Returns false on the first empty value among the first six top-level keys, and false if
        // the string is not a JSON object. Empty values found after that count do not fail the
        // check.
        int nullCount = 0;
        boolean checkIsValid = true;
        try {

            JSONObject mJsonObject = new JSONObject(jsonString);
            //两级筛选
            Iterator<String> iterator1 = mJsonObject.keys();
            while (iterator1.hasNext()) {
                nullCount += 1;
                String key = iterator1.next();
                String mValue = mJsonObject.getString(key);
                if (TextUtils.isEmpty(mValue) && nullCount < 7) {
                    checkIsValid = false;
                    return checkIsValid;
                }
            }
            JSONObject showInfoJson = mJsonObject.optJSONObject("showInfo");
            Iterator<String> showInfoKeys = showInfoJson.keys();
            while (showInfoKeys.hasNext()) {
                nullCount += 1;
                String key = showInfoKeys.next();
                String mValue = mJsonObject.getString(key);
                if (TextUtils.isEmpty(mValue) && nullCount < 15) {
                    checkIsValid = false;
                    return checkIsValid;
                }
            }
        } catch (JSONException e) {
            return checkIsValid = false;
        }
        return checkIsValid;
    }

    /***
     * 获取评分(评论)配置
     */
    @Deprecated
    public void getSDKReviewConfig(Activity activity) {
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "requestReviewConfig");
        //构造请求参数
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        Bundle mBundle = new Bundle();
        mBundle.putString("userId", uid);
        mBundle.putString("gameId", gameId);
        mBundle.putString("devicePlate", "android");
        mBundle.putString("loginAccount", account);
        RequestEntity entity = RequestEntity.obtain(mBundle);
        String apiName = "appScore/basic";
        // The host is resolved through HostDRManager with selector 7 and the api path. The request
        // goes out asynchronously, so the stored config changes only when the callback runs.
        String url = HostDRManager.getInstance().getURL(7, apiName);
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMessage) {
                LogHelper.e(TAG, "requestSDKConfig error :" + errorMessage);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "requestReviewConfig callbackSuccess result:" + StringVerifyUtil.objectToString(paramObject));
                if (null != paramObject) {
                    int result = paramObject.optInt("result");
                    String reviewConfigStr = paramObject.optString("data");
                    // result 1 stores the raw data string without parsing it. It is parsed later,
                    // when the cache is empty. Any other result clears both the stored and the
                    // cached config.
                    if (result == 1) {
                        setLocalConfig(context, reviewConfigStr);
                        GameReviewManager.this.reviewConfig = null;
                    } else {
                        removeLocalConfig(context);
                        LogHelper.i(TAG, "get Review Config Success,But invalid! remove config!");
                    }
                }
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context, url, entity, false, callback);
    }

    /***
     * 设置 sdk的 评论数据
     * 透传 数据
     *
     * @param jsonObject
     */
    @RiverLogger
    public void setSDKReviewConfig(Context context,JSONObject jsonObject) {
        LogHelper.d(TAG,"setSDKReviewConfig context="+context+" scoreData="+jsonObject);
        if (null == jsonObject) {
            return;
        }
        // The parsed object is cached before validation. When it is invalid, removeLocalConfig
        // then resets the cache to null, so an invalid config never stays cached.
        ReviewConfig reviewConfig = parseReviewConfig(jsonObject.toString());
        this.reviewConfig = reviewConfig;
        //先校验后端返回配置
        if (null != reviewConfig && reviewConfig.isValid()) {
            // The whole JSON object is stored as a string, in the same form that getReviewConfig
            // later parses.
            setLocalConfig(context, jsonObject.toString());
        } else {
            removeLocalConfig(context);
            LogHelper.i(TAG, "get Review Config Success,But invalid! remove config!");
        }
    }

    /**
     * 提供 评论 参数
     */
    public Bundle getSDKReviewConfigParams() {
        // Holds the same four request fields that the network methods build, for callers that send
        // the request themselves.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        Bundle mBundle = new Bundle();
        mBundle.putString("userId", uid);
        mBundle.putString("gameId", gameId);
        mBundle.putString("devicePlate", "android");
        mBundle.putString("loginAccount", account);
        return mBundle;
    }


    /***
     * 上报评分事件
     */
    public void reportReviewDialogShow(Activity activity, String event, String eventValue) {
        // The activity must not be null, because its application context is taken before anything
        // else.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "reportReviewDialogShow");
        //构造请求参数
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        Bundle mBundle = new Bundle();
        mBundle.putString("userId", uid);
        mBundle.putString("gameId", gameId);
        mBundle.putString("devicePlate", "android");
        mBundle.putString("loginAccount", account);
        // Adds the reported event to the base fields, so the server receives the event the dialog
        // was shown for.
        mBundle.putString("eventName", event);
        mBundle.putString("eventValue", eventValue);
        RequestEntity entity = RequestEntity.obtain(mBundle);
        String apiName = "appScore/collectData";
        String url = HostDRManager.getInstance().getURL(7, apiName);
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMessage) {
                LogHelper.e(TAG, "requestSDKConfig error :" + errorMessage);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestReviewConfig callbackSuccess result:" + StringVerifyUtil.objectToString(paramObject));
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context, url, entity, false, callback);
    }


    @RiverLogger
    public void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {
        LogHelper.d(TAG,"tcaShowReviewDialog activity="+activity+" eventName="+eventName+" eventValue="+eventValue);
        if (activity == null) {
            LogHelper.w(TAG, "tcaShowReviewDialog activity为空请重试！");
            return;
        }
        Context applicationContext = activity.getApplicationContext();
        ReviewConfig currentReviewConfig = getReviewConfig(applicationContext);
        //先校验后端返回配置
        if (null == currentReviewConfig || !currentReviewConfig.isValid() || !currentReviewConfig.isTca()) {
            LogHelper.w(TAG, "tcaShowReviewDialog 后端返回TCA配置信息未开启或无效！");
            return;
        }
        AppScoreBeanItem reviewContent = currentReviewConfig.getData();
        if (null == reviewContent || reviewContent.getShowInfo() == null || isShowing()) {
            LogHelper.w(TAG, "tcaShowReviewDialog 评分文案相关信息为空，或者当前正在显示！");
            return;
        }
        // Unlike the non-TCA path, there is no event matching and no record-flag check. Only the
        // content checks and showStatus limit how often this shows.
        CommonDialogManager.INSTANCE.showReviewDialog(activity, new DialogParams(reviewContent, reviewContent.getShowInfo(), reviewContent.getUiConfig(), eventName, reviewContent.getEventValue(), reviewContent.getTcaActionId(), reviewContent.getActionCreateId()));
        setShowStatus(true);
    }
}
