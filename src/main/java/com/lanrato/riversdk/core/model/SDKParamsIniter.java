/*
 * Loads SDK configuration from Android string resources into a DataMap. The fields of SDKConfigKey
 * are read by reflection, and each field's value is taken as a string resource name. That resource
 * is looked up and, if it is non-empty, stored under that name.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Map;
import java.util.Set;

public class SDKParamsIniter {

    /**
     * Get string resource value by its name
     * return "" when not found
     * @param context
     * @param id
     * @return
     */
    private static String getStringResource(Context context, String id) {
        // Any failure, such as an unknown resource name or a null context, is swallowed and gives
        // the empty string.
        String result = "";
        try {
            result = context.getString(ResourceUtils.getStringId(context, id));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * get all filed value from SDKConfigKey
     * @param sdkConfigMap
     */
    public synchronized static void initSDKConfig(DataMap sdkConfigMap) {
        LogHelper.d("SDKParamsIniter", "initSDKConfig");

        // Prefers the application and falls back to the current activity. If both are null, each
        // lookup fails inside getStringResource and nothing is stored.
        ContextWrapper context = RiverSDKApplicationProxy.getApplication();
        if (context == null) {
            context = RiverSDKApplicationProxy.getCurrentActivity();
        }
        Map keyValueMap = ReflectUtil.getAllFieldAndValue("com.lanrato.riversdk.core.model.SDKConfigKey");
        for (String key : (Set<String>) keyValueMap.keySet()) {
            String fieldValue = (String) keyValueMap.get(key);
            String configValue = getStringResource(context, fieldValue);
            if (!TextUtils.isEmpty(configValue)) {
                LogHelper.i("SDKConfig", key + "=" + configValue);
                // Entries are keyed by the resource name, the field value, not the field name.
                // Empty or missing resources are skipped.
                sdkConfigMap.putData(fieldValue, configValue);
            }
        }
    }

}
