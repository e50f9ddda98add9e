/*
 * Reverses the default request encryption on responses. For URLs that NetEncryptManager marks as
 * encrypted, it reads the JSON field params, base64-decodes it, and AES-decrypts it with the
 * shared 16-character key. Any other response is returned unchanged, as is any response that fails
 * to parse or decrypt.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManager;
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNetDecryptService implements INetDecryptService {
    private static final String logTag = "DefNetDecryptService";

    @Override
    public String decrypt(String url, String host, String path, String httpMethod, Map<String, String> requestHeaders, String key, String responseStr) {
        if (TextUtils.isEmpty(responseStr)){
            return responseStr;
        }
        // Uses the same POST-plus-whitelist rule as request encryption, so only responses from
        // encrypting endpoints get decrypted.
        if (NetEncryptManager.needEncrypt(url, httpMethod)) {
            try {
                return decryptBody( responseStr);
            } catch (Exception e){
                e.printStackTrace();
                // On any failure the raw response text is returned, so callers still receive a
                // body.
                return responseStr;
            }
        }
        return responseStr;
    }

    protected String decryptBody(String responseStr) throws JSONException, Base64DecoderException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject(responseStr);
        String encryptParams = jsonObject.optString("params");

        // A JSON response without a non-empty params field is treated as plain and returned as is.
        if( TextUtils.isEmpty(encryptParams)){
            return responseStr;
        }
        // base64
        LogHelper.i(logTag, "decryptBody encryptParams:" + encryptParams);
        byte[] base64Bytes = encryptParams.getBytes("UTF-8");
        byte[] unbase64Bytes = NetEncryptUtils.base64Decode(base64Bytes);
        // The decoded bytes become text only for the log line; decryption works on the bytes
        // themselves.
        String unbase64Str = new String(unbase64Bytes, "UTF-8");
        LogHelper.i(logTag, "decryptBody unbase64Str:" + unbase64Str);
        // aes
        byte[] aesBytes = NetEncryptUtils.decryptAES(unbase64Bytes, NetEncryptManager.getAESSecret());
        String decryptStr = new String(aesBytes, "UTF-8");
        LogHelper.d(logTag, "decrypt decryptStr:" + decryptStr);
        return decryptStr;
    }
}
