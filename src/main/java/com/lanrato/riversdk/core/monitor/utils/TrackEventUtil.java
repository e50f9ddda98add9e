/*
 * Static helpers that fill parameter maps for tracking calls. The add* methods write into a map
 * supplied by the caller, overwriting any keys already there, so the order of calls decides which
 * value wins for shared keys such as roleId and serverId. getPublicParams builds a fresh map of
 * common fields, and getSuitableMap returns an empty map suited to a few entries. All values are
 * read at call time from the UserInformation, SDKInformation and RiverDataMonitor singletons and
 * from device utilities, so they reflect the current login and role.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.purchase.manager.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

public class TrackEventUtil {
    public static final String TAG = "TrackEventUtil";

    /**
     * 一次的打印数据最大长度
     */
    public static final int MSG_MAX_LENGTH = 500;


    /**
     * A null purchase leaves the map untouched. purchaseType is stored as a String, and isAsync
     * becomes "1" or "0" depending on the purchase mode.
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> ret) {
        if (purchaseInfo == null) {
            return;
        }
        ret.put("productId", purchaseInfo.getProductId());
        ret.put("serverId", purchaseInfo.getServerId());
        ret.put("roleId", purchaseInfo.getRoleId());
        ret.put("roleName", purchaseInfo.getRoleName());
        ret.put("roleLevel", purchaseInfo.getRoleLevel());
        ret.put("cpOrderId", purchaseInfo.getCpOrderId());
        ret.put("isReward", purchaseInfo.isReward());
        ret.put("cpProductId", purchaseInfo.getCpProductId());
        ret.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
        ret.put("isAsync", PurchaseUtils.isAsyncPurchase(purchaseInfo.getPurchaseMode()) ? "1" : "0");

        // A flowId is added only while FlowTrackManager holds a flow under the "purchase" tag;
        // otherwise the key is absent.
        addFlowId("purchase",ret);
    }

    private static void addFlowId(String tag, Map<String, Object> ret) {
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack(tag);
        if (flowTrack != null) {
            ret.put("flowId", flowTrack.getFlowId());
        }
    }

    /**
     * roleData must not be null, because it is dereferenced at once. Its server and role keys
     * overwrite any values written earlier by addUserParams or getPublicParams.
     */
    public static void addRoleDataParams(RoleData roleData, Map<String, Object> ret) {

        ret.put("serverId", roleData.getServerId());
        ret.put("roleId", roleData.getRoleId());
        ret.put("roleName", roleData.getRoleName());
        ret.put("roleLevel", roleData.getRoleLevel());
        if (!TextUtils.isEmpty(roleData.getVipLevel())) {
            ret.put("vipLevel", roleData.getVipLevel());
        }

        if (!TextUtils.isEmpty(roleData.getDiamonds())) {
            ret.put("diamonds", roleData.getDiamonds());
        }
    }

    /**
     * Null values are replaced by "", so every one of these five keys is present with a String
     * value.
     */
    public static void addUserParams(Map<String, Object> ret) {

        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();

        ret.put("loginAccount", loginAccount == null ? "" : loginAccount);
        ret.put("userId", userId == null ? "" : userId);
        ret.put("roleId", roleId == null ? "" : roleId);
        ret.put("serverId", serverId == null ? "" : serverId);
        ret.put("roleLevel", roleLevel == null ? "" : roleLevel);

    }

    /**
     * Much like getPublicParams, but it writes into the caller's map, stores the user id under
     * "uid" and adds gmsVersion. Unlike addUserParams, values are stored as returned, so they may
     * be null.
     */
    public static void addContextParams(Map<String, Object> ret) {
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();

        ret.put("language", SDKInformation.getInstance().getLanguage());
        ret.put("battery", DevicesUtil.getBatteryStatus(RiverSDKApplicationProxy.getContext()));
        ret.put("country", SDKInformation.getInstance().getCountry());
        ret.put("loginAccount", loginAccount);
        ret.put("uid", userId);
        ret.put("language", SDKInformation.getInstance().getLanguage());
        ret.put("battery", DevicesUtil.getBatteryStatus(RiverSDKApplicationProxy.getContext()));
        ret.put("phoneModel", SDKInformation.getInstance().getDeviceModel());

        ret.put("devicePlate", SDKInformation.getInstance().getDeviceType());
        ret.put("sdkVersion", SDKInformation.getInstance().getSdkVersionCode());
        ret.put("gameId", productId);

        ret.put("netType", NetUtil.getNetWorkType(RiverSDKApplicationProxy.getContext()));
        ret.put("timeZone", SDKInformation.getInstance().getTimeZone());
        ret.put("packageVersion", SDKInformation.getInstance().getPackageVersion());
        ret.put("ratio", SDKInformation.getInstance().getRatio());
        ret.put("appLanguage", UserInformation.getInstance().getAppLanguage());
        ret.put("device_brand", Build.BRAND);

        boolean root = SDKInformation.getInstance().isRoot();
        boolean emulator = SDKInformation.getInstance().isEmulator();
        boolean isAdbEnabled = DevicesUtil.isAdbEnabled(SDKInformation.getInstance().getContext());

        // Boolean device flags are sent as "1" or "0" strings, not as booleans.
        ret.put("root", root ? "1" : "0");
        ret.put("emulator", emulator ? "1" : "0");
        ret.put("adbEnabled", isAdbEnabled ? "1" : "0");
        ret.put("roleId", UserInformation.getInstance().getRoleId());
        ret.put("roleName", UserInformation.getInstance().getRoleName());
        ret.put("serverId", UserInformation.getInstance().getServerId());
        ret.put("gmsVersion", DevicesUtil.getGMSVersion(SDKInformation.getInstance().getContext()));

    }

    /**
     * A new HashMap is built on every call. timeStamp is the epoch time in milliseconds as a
     * String, captured when the method runs.
     */
    public static Map<String, Object> getPublicParams() {
        Map<String, Object> ret = new HashMap<>();

        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String currTime = String.valueOf(System.currentTimeMillis());
        // userType stays "" when no current user type is set; otherwise it holds the enum
        // constant's name.
        String uType = "";
        UserType userType = UserInformation.getInstance().getCurUserType();
        if (userType != null) {
            uType = userType.name();
        }

        ret.put("country", SDKInformation.getInstance().getCountry());
        ret.put("loginAccount", loginAccount);
        ret.put("userType", uType);
        ret.put("language", SDKInformation.getInstance().getLanguage());
        ret.put("battery", DevicesUtil.getBatteryStatus(RiverSDKApplicationProxy.getContext()));
        ret.put("isFirst", String.valueOf(UserInformation.getInstance().getFirstRunFlag()));

        ret.put("phoneModel", SDKInformation.getInstance().getDeviceModel());
        ret.put("devicePlate", SDKInformation.getInstance().getDeviceType());
        ret.put("play_id", RiverDataMonitor.getInstance().getPlayId());
        ret.put("osVersion", SDKInformation.getInstance().getOsVersion());
        ret.put("publishPlatForm", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        ret.put("sdkVersion", SDKInformation.getInstance().getSdkVersionCode());
        ret.put("sdkVersionName", SDKInformation.getInstance().getSdkVersionName());
        ret.put("gameId", productId);

        ret.put("netType", NetUtil.getNetWorkType(RiverSDKApplicationProxy.getContext()));
        ret.put("timeZone", SDKInformation.getInstance().getTimeZone());
        ret.put("packageVersion", SDKInformation.getInstance().getPackageVersion());
        ret.put("timeStamp", currTime);
        ret.put("ratio", SDKInformation.getInstance().getRatio());
        ret.put("appLanguage", UserInformation.getInstance().getAppLanguage());
        ret.put("device_brand", Build.BRAND);

        ret.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());
        ret.put("data_version", "3.2");
        boolean root = SDKInformation.getInstance().isRoot();
        boolean emulator = SDKInformation.getInstance().isEmulator();
        boolean isAdbEnabled = DevicesUtil.isAdbEnabled(SDKInformation.getInstance().getContext());

        ret.put("root", root ? "1" : "0");
        ret.put("emulator", emulator ? "1" : "0");
        ret.put("adbEnabled", isAdbEnabled ? "1" : "0");

        ret.put("roleId", UserInformation.getInstance().getRoleId());
        ret.put("roleName", UserInformation.getInstance().getRoleName());
        ret.put("serverId", UserInformation.getInstance().getServerId());

        return ret;
    }


    /**
     * 获取合适的Map对象，以实现最小的内存开销
     */
    public static Map<String,Object> getSuitableMap(){
        // An ArrayMap with initial capacity 8 uses less memory than a HashMap for small maps, at
        // the cost of slower lookups as it grows. It expands beyond 8 entries when needed.
        return new ArrayMap<>(8);
    }




}
