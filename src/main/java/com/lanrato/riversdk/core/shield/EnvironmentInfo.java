package com.lanrato.riversdk.core.shield;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Base64;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CheckEmulator;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.CpuUtil;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.RootUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;
import com.lanrato.riversdk.core.firebase.playintegrity.PlayIntegrityManager;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * @Description: device information
 */
public class EnvironmentInfo {

    private static final String logTag = "EnvironmentInfo";

    private String nonce = "";
    private String carrier = "";
    private String appOwner = "";
    private String deviceLegality = "";
    private String integrityToken = "";//success: token, failure: error message
    private String packageIntegrity = "";
    private String firebaseInstanceId = "";
    private Map<String, Object> appendParams = null;

    /**
     * 初始化执行收集（只收集耗时项）
     * @param context
     * @param countDownLatch
     */
    public EnvironmentInfo(Context context, CountDownLatch countDownLatch) {
        launchHeavyCollect(context, countDownLatch);
    }

    /**
     * 获取设备信息
     *
     * @param context
     * @return
     */
    public Map<String, Object> getEnvironmentInfo(Context context) {
        String userAgent = DevicesUtil.getUserAgent(context);//| useragent | 否 | string | 是 | 浏览器的用户代理信息 |
        String phoneBrand = DevicesUtil.getDeviceBrand();//| phoneBrand | 是 | string | 是 | 手机品牌 |
        String phoneModel = SDKInformation.getInstance().getDeviceModel();//| phoneModel | 是 | string | 是 | 手机型号 |
        String phoneTablet = DevicesUtil.getPhoneOrPad(context);//| phoneTablet | 是 | string | 否 | 手机／平板 |
        String cpuName = CpuUtil.getCpuName();//| cpuName | 是 | string | 是 | 处理器名称 |
        String cpuNum = String.valueOf(CpuUtil.getCpuCores());//| cpuNum | 是 | string | 是 | 核数|
        String cpuArchitecture = CpuUtil.getCpuAbi();//| cpuArchitecture | 是 | string | 是 | CPU架构 |
        String memory = DevicesUtil.getTotalMemory(context);//| memory | 是 | string | 是 | 内存 |
        String storage = FileUtil.informationReportFileSize(FileUtil.getExternalTotalSize());//| storage | 是 | string | 是 | 总存储空间 |
        String availableStorage = FileUtil.informationReportFileSize(FileUtil.getExternalAvailableSize());//| availableStorage | 是 | string | 是 | 可用存储空间 |
        String battery = SDKInformation.getInstance().getBattery();//| battery | 是 | string | 是 | 电池信息 |
        String graphicsCard = "";//| graphicsCard | 是 | string | 是 | 显卡 |
        String openGL = String.valueOf(DevicesUtil.getOpenGlVersion(context));//| openGL | 是 | string | 是 | openGL版本 |
        String refreshRate = RiverSDKApplicationProxy.getCurrentActivity() != null ? String.valueOf((int) DisPlayUtil.getScreenRefreshRate(RiverSDKApplicationProxy.getCurrentActivity())) : "";//| refreshRate | 是 | string | 否 | 刷新率 |
        String screenSize = DisPlayUtil.getScreenPhysicSize(context);//| screenSize | 是 | string | 是 | 屏幕尺寸 |
        String ratio = SDKInformation.getInstance().getRatio();//| ratio | 是 | string | 是 | 分辨率 |
        String dpi = String.valueOf(DisPlayUtil.getScreenDensityDpi());//| dpi | 是 | string | 否 | 像素密度 |
        String deviceSensor = DevicesUtil.getSensorInfo(context);//| deviceSensor | 是 | string | 是 | 设备传感器信息 |
        String webview = DevicesUtil.getWebViewVersion(context);//| webview | 否 | string | 是 | webview版本信息 |
        String gmsVersion = DevicesUtil.getGMSVersion(context);//| gms | 是 | string | 是 | Google Play 服务版本 |
        String systemVersion = SDKInformation.getInstance().getOsVersion();//| systemVersion | 是 | string | 是 | 系统版本 |
        String language = SDKInformation.getInstance().getLanguage();//| language | 否 | string | 是 | 系统语言 |
        String drmID = DevicesUtil.getMediaDrmId();//| drmID | 否 | string | 是 | widevine_DRM_ID |
        String area = SDKInformation.getInstance().getCountry();//| area(terrority) | 否 | string | 是 | 地区 |
        String timeZone = DevicesUtil.getTimeZone();//| timezone | 否 | string | 是 | 时区 |

        String operator = DevicesUtil.getOperator(context);//| categories | 否 | string | 是 | 网络提供商 |
        String att = SDKInformation.getInstance().isTrackEnabled();//| att | 否 | string | 是 | 是否允许追踪|
        String wifi = NetUtil.getNetWorkType(context);//| wifi | 是 | string | 是 | wifi网络情况|
        String isEmulator = String.valueOf(CheckEmulator.isEmulator(context));//| isEmulator | 是 | string | 是 | 是否是模拟器|
        String debugMode = String.valueOf(DevicesUtil.isDebugging(context));//| debugMode | 是 | string | 是 | 是否处于调试模式|
        String connectUsb = String.valueOf(DevicesUtil.isUsbConnecting(context));//| connectUsb | 是 | string | 是 | 是否连接USB|
        String isRoot = String.valueOf(RootUtil.isDeviceRooted());//| isRoot | 是 | string | 是 | 是否已null/"手机root||已越狱"
        String installUniqueID = String.valueOf(SDKInformation.getInstance().getCustomUserID());//| installUniqueID | 否 | string | 是 | 账号uniqueID|
        String deviceUniqueID = SDKInformation.getInstance().getUeDeviceID();//| deviceUniqueID | 是 | string | 否 | 设备唯一标识|
        String versionNum = SDKInformation.getInstance().getPackageVersion();//| versionNum | 是 | string | 是 | 内部版本名D|
        String installSource = PackageUtil.getAppInstallSource(context);//| installSource | 是 | string | 是 | 安装渠道|
        String installTime = SDKInformation.getInstance().getInstallTime();//| installTime | 是 | string | 是 | 安装时间|
        String gameID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");//游戏项目ID
        //timeStamp 时间戳
        String timeStamp = CommonUtils.getSystemTimeMillis();

        String gpid = SDKInformation.getInstance().getGpid();

        //| sign | 是 | string | 是 | 参数md5值
        String sign = MD5Util.getMd5(gameID + gpid + timeStamp);

        Map<String, Object> enviromentInfos = new HashMap<>(64);
        enviromentInfos.put(HardwareKey.PHONE_BRAND, phoneBrand);
        enviromentInfos.put(HardwareKey.PHONE_MODEL, phoneModel);
        enviromentInfos.put(HardwareKey.PHONE_TABLET, phoneTablet);
        enviromentInfos.put(HardwareKey.CPU_NAME, cpuName);
        enviromentInfos.put(HardwareKey.CPU_NUM, cpuNum);
        enviromentInfos.put(HardwareKey.CPU_ARCHITECTURE, cpuArchitecture);
        enviromentInfos.put(HardwareKey.MEMORY, memory);
        enviromentInfos.put(HardwareKey.STORAGE, storage);
        enviromentInfos.put(HardwareKey.AVAILABLE_STORAGE, availableStorage);
        enviromentInfos.put(HardwareKey.BATTERY, battery);
        enviromentInfos.put(HardwareKey.GRAPHICS_CARD, graphicsCard);
        enviromentInfos.put(HardwareKey.OPENGL, openGL);
        enviromentInfos.put(HardwareKey.REFRESH_RATE, refreshRate);
        enviromentInfos.put(HardwareKey.SCREEN_SIZE, screenSize);
        enviromentInfos.put(HardwareKey.RATIO, ratio);
        enviromentInfos.put(HardwareKey.DPI, dpi);
        enviromentInfos.put(HardwareKey.DEVICE_SENSOR, deviceSensor);
        enviromentInfos.put(HardwareKey.WEB_VIEW, webview);
        enviromentInfos.put(HardwareKey.GMS, gmsVersion);
        enviromentInfos.put(HardwareKey.SYSTEM_VERSION, systemVersion);
        enviromentInfos.put(HardwareKey.USER_AGENT, userAgent);
        enviromentInfos.put(HardwareKey.LANGUAGE, language);
        enviromentInfos.put(HardwareKey.DRM_ID, drmID);
        enviromentInfos.put(HardwareKey.AREA, area);
        enviromentInfos.put(HardwareKey.TIMEZONE, timeZone);
        enviromentInfos.put(HardwareKey.OPERATOR, operator);

        enviromentInfos.put(HardwareKey.ATT, att);
        enviromentInfos.put(HardwareKey.WIFI, wifi);
        enviromentInfos.put(HardwareKey.IS_EMULATOR, isEmulator);
        enviromentInfos.put(HardwareKey.DEBUG_MODE, debugMode);
        enviromentInfos.put(HardwareKey.CONNECT_USB, connectUsb);
        enviromentInfos.put(HardwareKey.IS_ROOT, isRoot);
        enviromentInfos.put(HardwareKey.INSTALL_UNIQUE_ID, installUniqueID);
        enviromentInfos.put(HardwareKey.DEVICE_UNIQUE_ID, deviceUniqueID);
        enviromentInfos.put(HardwareKey.DEVICE_LEGALITY, deviceLegality);
        enviromentInfos.put(HardwareKey.VERSION_NUM, versionNum);
        enviromentInfos.put(HardwareKey.INSTALL_SOURCE, installSource);
        enviromentInfos.put(HardwareKey.INSTALL_TIME, installTime);

        enviromentInfos.put(HardwareKey.FIREBASE_INSTANCE_ID, firebaseInstanceId);

        enviromentInfos.put("gameId", gameID);

        enviromentInfos.put(HardwareKey.NONCE, nonce);
        enviromentInfos.put(HardwareKey.INTEGRITY_TOKEN, integrityToken);//Play Integrity 令牌（失败时为错误信息）
        enviromentInfos.put(HardwareKey.CARRIER, carrier);
        enviromentInfos.put(HardwareKey.PACKAGE_INTEGRITY, packageIntegrity);
        enviromentInfos.put(HardwareKey.APP_OWNER, appOwner);

        //签名参数
        enviromentInfos.put("timeStamp", timeStamp);
        enviromentInfos.put("sign", sign);


        //追加参数
        if (null != appendParams && appendParams.size() > 0) {
            enviromentInfos.putAll(appendParams);
        }
        return enviromentInfos;
    }

    /**
     * 检测FireBase Instance Id、检测Integrity Token
     * @param context
     * @param countDownLatch
     */
    public void launchHeavyCollect(Context context, final CountDownLatch countDownLatch) {
        LogHelper.i(logTag, "launchHeavyCollect---" + countDownLatch.getCount());

        //生成nonce
        nonce = generateNonce();

        //检测Firebase InstanceId
        collectFirebaseInstanceId(context, countDownLatch);

        //检测Integrity Token
        collectIntegrityToken(context, countDownLatch);
    }

    public void setAppendParams(Map<String, Object> appendParams) {
        this.appendParams = appendParams;
    }

    private String generateNonce() {
        if (StringVerifyUtil.isEmpty(nonce)) {
            //nonce 为 customUserID 的 MD5 值再做 Base64 编码
            nonce = Base64.encode(MD5Util.getMd5(SDKInformation.getInstance().getCustomUserID()).getBytes());
        }

        return nonce;
    }

    /**
     * Requests a Play Integrity token for the nonce
     * @param context
     * @param countDownLatch
     *
     */
    private void collectIntegrityToken(Context context, final CountDownLatch countDownLatch) {
        PlayIntegrityManager.requestIntegrityToken(context, nonce, new FirebaseCallback<String>() {
            @Override
            public void onSuccess(String token) {
                LogHelper.i(logTag, "getIntegrityToken token:" + token);
                integrityToken = token;//把请求后的token给外部保存，成功/失败都直接返回
                countDownLatch.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                integrityToken = msg;//把失败内容返回使用方
                countDownLatch.countDown();
            }
        });
    }

    /**
     * Fetches the Firebase instance id, "unknown" on failure
     * @param context
     * @param countDownLatch
     */
    private void collectFirebaseInstanceId(Context context, final CountDownLatch countDownLatch) {
        AppInstanceIdHelper.getFirebaseInstanceId(context,new FirebaseCallback<String>() {
            @Override
            public void onSuccess(String id) {
                LogHelper.i(logTag, "getFirebaseInstanceId id:" + id);
                firebaseInstanceId = id;
                countDownLatch.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                firebaseInstanceId = "unknown";
                countDownLatch.countDown();
            }
        });
    }
}
