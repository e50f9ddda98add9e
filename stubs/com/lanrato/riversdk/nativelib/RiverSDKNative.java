// Stand-in for the maker's native library libRiverSDKNative (RiverSDKNative): not the real library;
// no native code. It does the same work with the JDK's crypto, in the same format as the Java V3
// path (NetEncryptServiceV3 / NetEncryptUtils), so a server reads both alike:
//   genNetEncryptV3AESKey  -> 16-character AES key: current time in ms + 3 random hex digits
//   encryptNetV3AESKey     -> Base64 (no wrap) of RSA/ECB/PKCS1Padding(aesKey) under the public key
//                             in the app's string resource RSA_SECRETKEY; "" when it cannot
//   netEncryptForV3        -> Base64 (no wrap) of AES/CBC/PKCS5Padding(data, key = aesKey bytes,
//                             IV "1234567890123456"); "" when it cannot
//   netDecryptForV3        -> the reverse; the data unchanged when it cannot
//   getMD5ForHttpRequest   -> hex MD5 of gameId + gpid + timeStamp taken from the request's params
//                             (the hardware-report signature; a missing value counts as "")
// The url arguments only identify the request; they take no part in the result.
package com.lanrato.riversdk.nativelib;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RiverSDKNative {
    private static final String TAG = "RiverSDKNative";
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final byte[] IV = "1234567890123456".getBytes(StandardCharsets.UTF_8);
    private static final String HEX = "0123456789abcdef";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RiverSDKNative() {
    }

    public static String getMD5ForHttpRequest(String url, Map<String, String> params) {
        String input = value(params, "gameId") + value(params, "gpid") + value(params, "timeStamp");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))) {
                hex.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "getMD5ForHttpRequest " + url + ": " + e);
            return "";
        }
    }

    public static String genNetEncryptV3AESKey(String url, int mode) {
        StringBuilder key = new StringBuilder(String.valueOf(System.currentTimeMillis()));
        for (int i = 0; i < 3; i++) {
            key.append(HEX.charAt(RANDOM.nextInt(HEX.length())));
        }
        return key.toString();
    }

    public static String encryptNetV3AESKey(Context context, String aesKey) {
        try {
            if (context == null || aesKey == null || aesKey.isEmpty()) {
                return "";
            }
            int resId = context.getResources().getIdentifier("RSA_SECRETKEY", "string", context.getPackageName());
            if (resId == 0) {
                return "";
            }
            byte[] encoded = Base64.decode(context.getString(resId), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] wrapped = cipher.doFinal(aesKey.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(wrapped, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encryptNetV3AESKey: " + e);
            return "";
        }
    }

    public static String netEncryptForV3(String url, String data, String aesKey) {
        try {
            byte[] encrypted = aes(Cipher.ENCRYPT_MODE, aesKey).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "netEncryptForV3 " + url + ": " + e);
            return "";
        }
    }

    public static String netDecryptForV3(String url, String data, String aesKey) {
        try {
            byte[] decrypted = aes(Cipher.DECRYPT_MODE, aesKey).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "netDecryptForV3 " + url + ": " + e);
            return data;
        }
    }

    private static Cipher aes(int mode, String aesKey) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    private static String value(Map<String, String> params, String key) {
        String value = params != null ? params.get(key) : null;
        return value != null ? value : "";
    }
}
