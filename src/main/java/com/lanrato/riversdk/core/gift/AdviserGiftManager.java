/*
 * Collects gift codes from two sources and later redeems them with the server once role data is
 * known. The first source is install conversion data whose "type" is the deeplink marker. The
 * second is clipboard text, which is read only once because a flag in shared preferences survives
 * restarts. Each code enters the in-memory state map as READY, and existGiftCodeNeedRequestReward
 * atomically moves it to PENDING so that only one request per code is in flight. An error callback
 * puts the code back to READY for a later retry, and a success callback marks it SUCCESS and
 * removes it only when the response's "result" is 1.
 */
package com.lanrato.riversdk.core.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.host.dr.HostDRManager;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class AdviserGiftManager {
    private static final String LOG_TAG = "AdviserGiftManager";

    /**
     * Maps each gift code to its redemption state. The concurrent map and atomic references let
     * codes be added, updated or removed while another thread iterates, without a
     * ConcurrentModificationException.
     */
    private Map<String, AtomicReference<RewardState>> giftCodeStates = null;
    private static final String SP_STORAGE_NAME = "RIVERSDK_GIFT_SP_STORAGE";
    public static final String DEEPLINK = "deeplink";
    public static final String TYPE = "type";
    public static final String KEY_GIFT_CODE = "giftCode";

    /**
     * Must be volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile AdviserGiftManager instance = null;

    AdviserGiftManager() {
        giftCodeStates = new ConcurrentHashMap<String, AtomicReference<RewardState>>();
    }

    /**
     * The outer check avoids the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static AdviserGiftManager getInstance() {
        if (instance == null) {
            synchronized (AdviserGiftManager.class) {
                if (instance == null) {
                    instance = new AdviserGiftManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取剪切板检索标记
     *
     * @param context Context
     * @return Boolean
     */
    public static Boolean getClipboardFetchFlag(Context context) {
        // Defaults to false, so the clipboard is inspected the first time
        // registerClipboardFetchListener runs after a fresh install.
        return ApplicationPrefUtils.getBoolean(context, SP_STORAGE_NAME,
                "PREF_CLIPBOARDED_FLAG",
                false);
    }

    /**
     * 保存剪切板是否检索标记
     */
    public static void setClipboardFetchFlag(Context context, boolean isFincth) {
        ApplicationPrefUtils.setBoolean(context, SP_STORAGE_NAME,
                "PREF_CLIPBOARDED_FLAG",
                isFincth);
    }

    /**
     * Only a map whose "type" entry equals "deeplink" is searched for "giftCode". For example,
     * {type=deeplink, giftCode=Abc12} stores Abc12 as READY, while {type=organic, giftCode=Abc12}
     * stores nothing. Putting a code that is already present replaces its state with a fresh READY
     * reference unless a request for it is pending. A null map does nothing.
     */
    @RiverLogger
    public void checkConversionExistGiftCode(Context context, Map<String, String> conversionMap) {
        LogHelper.d(LOG_TAG, "checkConversionExistGiftCode context=" + context + " conversionMap=" + conversionMap);
        // 检查数据是否存在礼品码
        if(conversionMap!=null) {
             String type = findConversionValue(conversionMap, TYPE);
             if(DEEPLINK.equals(type)) {
                String giftCode = findConversionValue(conversionMap, KEY_GIFT_CODE );
                if(StringVerifyUtil.isNotEmpty(giftCode) ) {
                    // 存储giftcode
                    putReadyUnlessPending(giftCode);
                    LogHelper.i(LOG_TAG, "checkConversionExistGiftCode wait for requestServerForReward giftCode:" + giftCode);
                }
            }
        }
    }

    /**
     * Runs a request only for codes that are READY. Codes that are PENDING or SUCCESS are skipped,
     * so repeated calls while a request is outstanding send nothing more for that code. An empty
     * map does nothing.
     */
    public void existGiftCodeNeedRequestReward(Context context,RoleData roleData) {
        if(giftCodeStates!=null
                && giftCodeStates.size()>0) {
            for (Map.Entry<String, AtomicReference<RewardState>> entry : giftCodeStates.entrySet()) {
                String serialCode = entry.getKey();
                AtomicReference<RewardState > value = entry.getValue();
                // compareAndSet succeeds for only one caller per READY state, so two threads
                // iterating at once cannot both send a request for the same code.
                if(value!=null && value.compareAndSet(RewardState.READY, RewardState.PENDING)) {
                    requestReward(context, serialCode, roleData);
                }
            }
        }
    }

    /**
     * The read is posted to the decor view, so it runs later on the UI thread rather than inside
     * this call.
     */
    public void registerClipboardFetchListener(Activity activity) {
        final Context appContext = activity.getApplicationContext();

        // 1. 剪切板未检索 才进行后续
        if (!getClipboardFetchFlag(appContext)) {
            // 延时监听剪切板内容
            try {
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        String giftCode = CommonUtils.getClipboardContent(appContext);
                        handleClipboardContent(appContext,giftCode);
                    }
                });
            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "---registerClipboardFetchListener error:" + e.getMessage());
            } finally {
                // The flag is set in finally, before the posted Runnable has run. The clipboard is
                // therefore checked at most once, even if posting throws or the read never
                // happens.
                setClipboardFetchFlag(appContext, true);
            }
        }
    }

    /**
     * Linear scan for the first entry whose key equals needKey. Returns null when the key is
     * absent; otherwise returns the stored value, which may itself be null.
     */
    private String findConversionValue(Map<String, String> conversionMap, String needKey) {
        String result = null;
        for (Map.Entry<String, String> entry : conversionMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (needKey.equals(key)) {
                result = value;
                break;
            }
        }
        return result;
    }

    /**
     * Only text that is non-empty and passes isValidGiftCode is stored as READY. Anything else,
     * including null, is only logged.
     */
    private void handleClipboardContent(Context context, String giftCode) {
        if (StringVerifyUtil.isNotEmpty(giftCode)
                && isValidGiftCode(giftCode)) {
            LogHelper.v(LOG_TAG, "checkClipboardExistGiftCode match giftCode:" + giftCode);
            // 存储giftcode
            putReadyUnlessPending(giftCode);
        } else {
            LogHelper.v(LOG_TAG, "checkClipboardExistGiftCode not match:" + giftCode);
        }
    }

    private void putReadyUnlessPending(String giftCode) {
        AtomicReference<RewardState> existing = giftCodeStates.get(giftCode);
        if (existing == null || existing.get() != RewardState.PENDING) {
            giftCodeStates.put(giftCode, new AtomicReference<RewardState>(RewardState.READY));
        }
    }

    /**
     * 判断是否是有效的礼品码
     */
    private boolean isValidGiftCode(String giftCode) {
        // The code must be a letter followed by 4 to 16 letters, digits or underscores, which
        // gives 5 to 17 characters in total. "Ab_12" passes, while "Ab12" (4 chars) and "1abcd"
        // (leading digit) fail. If matching throws, for example on null, the result stays false.
        boolean result = false;
        try {
            result = giftCode.matches("^[a-zA-Z][a-zA-Z0-9_]{4,16}$");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 向服务器请求礼品码对应的奖励
     *
     * @param context Context
     */
    private void requestReward(Context context, final String giftCode,RoleData roleData) {
        //login_account 可能为null
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // Builds a form from game identity, account, uid and role fields plus the gift code as
        // serialCode, then posts it. roleData must be non-null because its getters are called
        // directly.
        String uid = UserInformation.getInstance().getUserId();
        String systemTimeMillis = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", systemTimeMillis);
        params.putString("login_account", loginAccount);
        params.putString("uid", uid);
        params.putString("serverId", roleData.getServerId());
        params.putString("roleId", roleData.getRoleId());
        params.putString("roleName", roleData.getRoleName());
        params.putString("roleLevel", roleData.getRoleLevel());
        params.putString("vipLevel", roleData.getVipLevel());
        params.putString("diamonds", roleData.getDiamonds());
        params.putString("castleLevel", roleData.getCastleLevel());
        params.putString("serialCode", giftCode);
        RequestEntity entity = RequestEntity.obtain(params);

        String apiPath = "serial_exchange/getAwardSdk";
        // The full URL is resolved by HostDRManager for this exchange path.
        String url = HostDRManager.getInstance().getURL(7, apiPath);
        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {

            @Override
            public void callbackError(String msg) {
                LogHelper.e(LOG_TAG, "requestServerForReward error :" + msg);
                // Putting the code back to READY lets the next existGiftCodeNeedRequestReward call
                // retry it.
                giftCodeStates.get(giftCode).set(RewardState.READY);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(LOG_TAG, "requestServerForReward callbackSuccess result:" + StringVerifyUtil.objectToString(result));
                // Every success response marks the code SUCCESS first. A code whose "result" is
                // not 1 stays in the map as SUCCESS, and because only READY codes are requested,
                // it is not sent again. Only result 1 reports the event and removes the entry.
                giftCodeStates.get(giftCode).set(RewardState.SUCCESS);
                if (result != null) {
                    int dataCode = result.optInt("result");
                    // 1 代表requuest success
                    if (dataCode == 1) {
                        reportGiftReward(giftCode);
                        giftCodeStates.remove(giftCode);
                    }
                }
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context, url, entity, callback);
    }

    /**
     * READY means waiting to be requested, PENDING means a request is in flight, and SUCCESS means
     * the server has answered.
     */
    enum RewardState {
        READY,PENDING,SUCCESS
    }

    /**
     * Tracks a "gift_reward" event under "custom_sdk_func" with the gift code as its only
     * property.
     */
    private void reportGiftReward(String giftCode) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("giftCode", giftCode);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func",
                "gift_reward", props);
    }
}
