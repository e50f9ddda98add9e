/*
 * Turns the "SDK_LOG" block of a server response into a saved log-upload setup when the SDK
 * initialises. parseParams stores the block, isActivated reports whether one was stored, and init
 * acts on it, so parseParams must run before init for anything to happen.
 */
package com.lanrato.riversdk.core.tca.actions.impl;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.log.LogRequestUtils;
import com.lanrato.riversdk.core.log.LogStrategy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.tca.actions.BaseRealTimeAction;
import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

public class LogUploadAction extends BaseRealTimeAction {
    private static final String TAG = "LogUploadAction";

    private JSONObject logResult;

    public LogUploadAction(String actionName) {
        super(actionName);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Bundle getRequestParams(Object customed) {
        return LogRequestUtils.getInitUploadParams("");
    }

    @Override
    public void init(Context pContext) {
        // Debug mode comes from app metadata and is false when the key is absent; when it is true,
        // init skips the handling even if a config was parsed.
        boolean isDebugMode = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.DebugMode",false);

        if(logResult != null && !isDebugMode){
            LogStrategy.savlageLog(pContext, LogRequestUtils.handleCreateUploadInfoSucc(logResult));
        }
    }

    @Override
    public boolean isActivated() {
        return this.logResult != null;
    }

    @Override
    public int getStage() {
        return UpdateStage.SDK_INIT;
    }

    @Override
    public void parseParams(int type, JSONObject jsonObject, Object object) {
        if (null == jsonObject) {
            return;
        }
        // parseJSON leaves logResult null unless the SDK_LOG block has result 1, and a null
        // logResult keeps this action inactive.
        this.logResult = parseJSON("SDK_LOG", jsonObject);
        LogHelper.i(this.getTag(),"logResult :"+ StringVerifyUtil.objectToString(logResult));
    }

    @Override
    public void process(Context pContext, Trigger pTrigger) {
        //暂不需要任何处理
    }
}
