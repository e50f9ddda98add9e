/*
 * Supplies the shared base for real-time actions: defaults that make an action repeatable, run on
 * a thread and send no extra request params, plus a helper that picks one action's block out of a
 * server response. Actions are equal and hash alike when their action names match, so a set or map
 * holds at most one action per name.
 */
package com.lanrato.riversdk.core.tca.actions;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.Objects;

import org.json.JSONObject;

public abstract class BaseRealTimeAction implements IRealTimeAction{
    protected static final String TRIGGER_MODE = "triggerMode";

    private String actionName;

    public BaseRealTimeAction(String actionName) {
        this.actionName = actionName;
    }

    @Override
    public Bundle getRequestParams(Object customed) {
        return null;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean runOnThread() {
        return true;
    }

    protected boolean isValidActivity(Context pContext) {
       return CommonUtils.isValidActivity(pContext);
    }

    /**
     * Returns jsonObject unchanged when it is null or key is empty; otherwise it returns the child
     * object under key only if that child's "result" is 1, and null in every other case. A missing
     * child makes optInt throw, which is caught, logged and also yields null.
     */
    protected JSONObject parseJSON(String key, JSONObject jsonObject) {
        if (jsonObject != null && !StringVerifyUtil.isEmpty(key)) {
            try {
                JSONObject result = jsonObject.optJSONObject(key);
                int resultCode = result.optInt("result");
                if(1 == resultCode){

                    return result;
                }
            }catch (Exception e){
                LogHelper.e(getTag(),"parseJSON e:"+e.getMessage());
            }
            return null;
        }

        return jsonObject;
    }

    public String getActionName() {
        return actionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof BaseRealTimeAction)) {
            return false;
        } else {
            BaseRealTimeAction that = (BaseRealTimeAction)o;
            return Objects.equals(this.getActionName(), that.getActionName());
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.getActionName()});
    }
}
