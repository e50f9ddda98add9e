/*
 * Records purchase failures for Google Play, OneStore and DMM twice: as a Firebase node through
 * DBHelper and as an AppsFlyer event through AFSDKHelper. The report overloads choose the platform
 * name and differ only in how they build the string map. It comes from a PurchaseInfo with role
 * and order fields, from a StorePurchaseData with the store receipt, or from a ready-made map.
 * Every path ends in reportToDatabase, which stamps the message, derives a record key and sends
 * both copies. Any other platform value sends nothing.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内购失败信息上报的处理器实现
 *
 */
@Deprecated
@RiverRoute(group = "core", path = "/analyze/purchase")
public class PurchaseAnalyzeHandlerImpl implements PurchaseAnalyzeHandler {
    private static final String TAG = "PurchaseAnalyzeHandlerImpl";

    //GoogPlay的内购数据上传
    public static final String GOOGLE_PLAY = "googlePlay";

    //OneStore的内购数据上传
    public static final String ONESTORE = "oneStore";

    //Dmm内购数据上传
    public static final String DMM = "dmm";

    /**
     * Used only by reportFirstPurchase, to read and clear the first-purchase flag.
     */
    private PurchaseDao purchaseDao = null;

    public PurchaseAnalyzeHandlerImpl(){
        purchaseDao = new PurchaseDao();
    }

    @Override
    public void init(Context context) {
    }

    /**
     * 内购失败信息上传
     */
    private void reportPurchaseInfo(Context context,int errorCode,String msg,String paltformName,PurchaseInfo purchase){
        // Account, game id and game code are read from SDK-wide singletons at report time, so they
        // reflect the current login and config.
        String account = UserInformation.getInstance().getLoginAccount();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle paramsBundle = new Bundle();

        // Without a PurchaseInfo, only the account and game fields are reported.
        if(purchase != null){
            paramsBundle.putString("productId", purchase.getProductId());
            paramsBundle.putString("serverId", purchase.getServerId());
            paramsBundle.putString("roleId", purchase.getRoleId());
            paramsBundle.putString("roleName", purchase.getRoleName());
            paramsBundle.putString("roleLevel", purchase.getRoleLevel());
            paramsBundle.putString("cpOrderId", purchase.getCpOrderId());

            paramsBundle.putString("remark", purchase.getRemark());
            paramsBundle.putString("serverId", purchase.getServerId());
        }

        paramsBundle.putString("loginAccount", account);
        paramsBundle.putString("gameId", productId);
        paramsBundle.putString("gameCode", gameCode);

        // RequestEntity.obtain turns the Bundle into the string map that reportToDatabase stores;
        // a null map is logged there and dropped.
        Map<String,String> paramsMap = RequestEntity.obtain(paramsBundle);
        reportToDatabase(context,errorCode,msg,paltformName,paramsMap);
    }

    @Override
    public void report(Context context,int errorCode, int type, String msg, PlatformInfo.Platform platform, PurchaseInfo purchase) {
        // Only the platform decides the target name; the type argument plays no part in the
        // choice.
        if(platform == PlatformInfo.Platform.GOOGLEPLAY){
            reportPurchaseInfo(context,errorCode,msg,GOOGLE_PLAY,purchase);
        }else if(platform == PlatformInfo.Platform.ONESTORE){
            reportPurchaseInfo(context,errorCode,msg,ONESTORE,purchase);
        }else if(platform == PlatformInfo.Platform.DMM){
            reportPurchaseInfo(context,errorCode,msg,DMM,purchase);
        }
    }

    /**
     * 清除首次进行支付的标志位
     */
    public void reportFirstPurchase(Context context){
        // Clears the stored first-purchase flag when it is set; nothing is sent anywhere.
        boolean firstPurchase = false;
        if(purchaseDao != null) {
           firstPurchase = purchaseDao.getFirstPurchase(context);
        }
        do {
            if(!firstPurchase){
                break;
            }
            if(purchaseDao != null){
                purchaseDao.setFirstPurchase(context,false);
            }
        }while (false);
    }

    @Override
    public void report(Context context,int errorCode, int type, String msg, PlatformInfo.Platform platform, StorePurchaseData purchase) {
        if(platform == PlatformInfo.Platform.GOOGLEPLAY){
            reportStorePurchaseData(context,errorCode,msg,GOOGLE_PLAY,purchase);
        }else if(platform == PlatformInfo.Platform.ONESTORE){
            reportStorePurchaseData(context,errorCode,msg,ONESTORE,purchase);
        }else if(platform == PlatformInfo.Platform.DMM){
            reportStorePurchaseData(context,errorCode,msg,DMM,purchase);
        }
    }

    @Override
    public void report(Context context,int errorCode, int type, String msg, PlatformInfo.Platform platform, Map<String,String> purchase) {
        if(platform == PlatformInfo.Platform.GOOGLEPLAY){
            // The caller's map is used directly, so reportToDatabase adds a "msg" entry to it.
            reportToDatabase(context,errorCode,msg,GOOGLE_PLAY,purchase);
        }else if(platform == PlatformInfo.Platform.ONESTORE){
            reportToDatabase(context,errorCode,msg,ONESTORE,purchase);
        }else if(platform == PlatformInfo.Platform.DMM){
            reportToDatabase(context,errorCode,msg,DMM,purchase);
        }
    }

    /**
     * 商店内购数据的失败信息上传
     */
    private void reportStorePurchaseData(Context context,int errorCode,String msg,String paltformName,StorePurchaseData purchase){
        // This path also records the user id, the raw receipt data and its signature, and sends
        // the developer payload as orderId.
        String accountId = UserInformation.getInstance().getUserId();
        String account = UserInformation.getInstance().getLoginAccount();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        Bundle paramsBundle = new Bundle();

        if(purchase != null){
            paramsBundle.putString("productId", purchase.getProductId());
            paramsBundle.putString("purchaseData", purchase.getOriginPurchaseData());
            paramsBundle.putString("dataSignature", purchase.getSignature());
            paramsBundle.putString("orderId", purchase.getDeveloperPayload());
        }

        paramsBundle.putString("loginAccount", account);
        paramsBundle.putString("userId", accountId);
        paramsBundle.putString("gameId", productId);
        paramsBundle.putString("gameCode", gameCode);

        Map<String,String> paramsMap = RequestEntity.obtain(paramsBundle);
        reportToDatabase(context,errorCode,msg,paltformName,paramsMap);
    }


    /**
     * Shared sink for every report path. It stores the record in Firebase, then sends the
     * AppsFlyer copy.
     */
    private void reportToDatabase(Context context,int errorCode,String msg,String paltformName, Map<String,String> paramsMap){
        LogHelper.i(TAG, "report eventKey=" + paltformName + " flag=" + errorCode + " msg=" + msg);
        if(paramsMap == null){
            LogHelper.w(TAG, "report eventKey=" + paltformName + " flag=" + errorCode + " reportMap is null！");
            return;
        }
        String accountId = UserInformation.getInstance().getUserId();
        // Code 6, user "42" and time 1000 give the key "6-42-1000", so repeated failures land in
        // separate nodes.
        String googlePlayFailedKey =  errorCode + "-" +accountId + "-" + CommonUtils.getSystemTimeMillis();

        String message = errorCode + " fail msg=" + msg;
        // Overwrites any "msg" already in the map, so the Firebase record and the AppsFlyer event
        // carry the same text, such as "6 fail msg=" plus the text.
        paramsMap.put("msg",message);

        DBHelper.getInstance().saveData(context,googlePlayFailedKey,paramsMap);
        // The AppsFlyer copy is a JSON string of selected fields; org.json drops a key whose value
        // is null, so fields missing from the map are left out.
        JSONObject appsFlayerParams = new JSONObject();
        try {
            appsFlayerParams.put("msg",message);
            appsFlayerParams.put("errorCode",errorCode);
            appsFlayerParams.put("userId",accountId);
            appsFlayerParams.put("gameId",paramsMap.get("gameId"));
            appsFlayerParams.put("gameCode",paramsMap.get("gameCode"));
            appsFlayerParams.put("packageName",paramsMap.get("packageName"));
            appsFlayerParams.put("loginAccount",paramsMap.get("loginAccount"));
            // Only store-purchase reports carry purchaseData, so it is added only when present.
            if(paramsMap.containsKey("purchaseData")) {
                appsFlayerParams.put("purchaseData",paramsMap.get("purchaseData"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The platform name is the key of the single event entry, so the event name stays fixed
        // and the store appears as the parameter name.
        AFSDKHelper.reportPurchaseErrorInfo(context, paltformName, appsFlayerParams.toString());
    }

    @Override
    public String getName() {
        return "PurchaseAnalyzeHandler";
    }
}
