/*
 * Holds one AES key for the SDK and uses it to encrypt and decrypt strings through AESUtils. The
 * key is loaded lazily the first time it is found empty.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.AESUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.SDKConstant;

public class AESWrapper {

    public static final String KEYWORD = "RIVER_KEY";

    public static final String TAG = "AESWrapper";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AESWrapper instance = null;
    private String aesKey = null;

    public static AESWrapper getInstance() {
        if (instance == null) {
            synchronized (AESWrapper.class) {
                if (instance == null) {
                    instance = new AESWrapper();
                }
            }
        }
        return instance;
    }

    public String decrypt(String content) {
        // An empty cached key triggers a reload on every call until a non-empty key is found.
        if (TextUtils.isEmpty(aesKey)) {
            aesKey = getAESKey();
        }

        return AESUtils.decrypt(content, aesKey);
    }

    public String encrypt(String content) {
        if (TextUtils.isEmpty(aesKey)) {
            aesKey = getAESKey();
        }

        return AESUtils.encrypt(content, aesKey);
    }

    /**
     * Reads the key from resources, or falls back to the SDKConstant field when no activity is available.
     */
    public String getAESKey() {
        // The key is returned without being cached here; decrypt and encrypt are the callers that
        // store it.
        String aesKey = null;
        LogHelper.i(TAG, "aes key empty! use getAESKey()");
        Activity context = RiverSDKApplicationProxy.getCurrentActivity();
        if (context != null) {
            aesKey = ResourceUtils.getString(context, "riversdk_key");
        } else {
            LogHelper.i(TAG, "getCurrentActivity empty!,use reflectGetValue()");
            aesKey = ReflectUtil.reflectGetStaticValue(SDKConstant.class.getCanonicalName(), KEYWORD);
        }
        return aesKey;
    }

    public void init(Context context) {
        // Keeps a key that is already loaded and fills the cache only when it is empty; a null
        // context does nothing.
        if (context != null && TextUtils.isEmpty(aesKey)) {
            aesKey = ResourceUtils.getString(context, "riversdk_key");
        }
    }
}
