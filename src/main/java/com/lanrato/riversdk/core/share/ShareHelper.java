/*
 * Common base for share flows that reward a game role. It validates the reward fields, assembles
 * the request parameters from the SDK config, the logged-in user and the current time, and checks
 * that a file to be shared can be opened. Activity results and disposal are forwarded to
 * socialAction, which this class never assigns, and both are skipped while it is null.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.actions.SocialAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShareHelper extends WebRequestUtil {

    public static final String SECRETKEY = "SECRETKEY";
    public static final String SOCIAL_APP_HOST = "SOCIAL_APP_HOST";

    /**
     * This field is held only for forwarding; while it is null, onActivityResult and dispose do
     * nothing.
     */
    public SocialAction socialAction;
    public interface ShareCallback{
        void onFinished(int stateCode, String message);
    }

    /**
     * Award id, server id, role id and role name must all be non-empty. A null info or any empty
     * field throws IllegalArgumentException. Call this before getShareParams, which reads the info
     * without any checks.
     */
    protected void checkShareParams(ShareAwardInfo shareAwardInfo){
        if(shareAwardInfo == null
                || TextUtils.isEmpty(shareAwardInfo.getAwardId())
                || TextUtils.isEmpty(shareAwardInfo.getServerId())
                || TextUtils.isEmpty(shareAwardInfo.getRoleId())
                || TextUtils.isEmpty(shareAwardInfo.getRoleName())){
            throw new IllegalArgumentException("please dont transmit empty share params");
        }
    }

    protected Bundle getShareParams(Activity activity, ShareAwardInfo shareAwardInfo){
        Bundle params = new Bundle();

        // appId is filled with the Facebook app id from the SDK config, and gameId with the
        // PRODUCTID entry.
        String fbappId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // The value is in seconds, not milliseconds: 1700000000999 ms becomes "1700000000" by
        // integer division.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);


        params.putString("appId", fbappId);
        params.putString("gameId", productId);
        params.putString("timestamp", timestamp);
        params.putString("loginAccount", loginAccount);
        // The award id is sent under the key achievementId.
        params.putString("achievementId", shareAwardInfo.getAwardId());
        params.putString("serverId", shareAwardInfo.getServerId());
        params.putString("roleId", shareAwardInfo.getRoleId());
        params.putString("roleName", shareAwardInfo.getRoleName());

        return params;
    }

    /**
     * Despite the name, no permission API is queried. The answer comes from whether the file
     * exists and can be opened for reading. On either failure the callback receives code 0 with a
     * message before false is returned, so the callback must be non-null.
     */
    protected boolean hasStoragePermission(Activity activity, String filePath, ShareCallback callback){
        File file = new File(filePath);
        if (!file.exists()) {
            // 文件不存在，返回错误
            LogHelper.e("WebRequestUtil", filePath + " does not existw!");
            // The message is a localized string resource looked up through the activity.
            callback.onFinished(0, ResourceUtils.getString(activity, "r1_sdk_file_not_exists"));
            return false;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onFinished(0, e.getMessage());
            return false;
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                }catch (Exception e){

                }
            }
        }
        return true;
    }

    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if(socialAction != null){
            socialAction.onActivityResult(activity, requestCode, resultCode, data);
        }

    }

    public void dispose(Context context) {
        if(socialAction != null){
            socialAction.dispose(context);
        }
    }
}
