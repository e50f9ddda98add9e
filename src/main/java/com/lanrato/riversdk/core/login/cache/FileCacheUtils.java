/*
 * Stores one cached login per UserType as an AES-encrypted JSON file in a "river_sdk" cache
 * directory. Saving adds USER_TYPE and LOGIN_UNIQUEID to the login result JSON, encrypts it and
 * writes it. Reading decrypts the file and rebuilds a LoginCache from those two keys plus the
 * whole JSON. Saves and deletes run on the shared SDKExecutorService, so callers return at once
 * and get no completion signal. Reads run synchronously on the caller's thread.
 */
package com.lanrato.riversdk.core.login.cache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.util.AESWrapper;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.io.File;

import org.json.JSONObject;

@RiverLogger
public class FileCacheUtils {
    public static final String TAG = "LoginFileCacheUtils";

    private static final String CACHE_DIR_NAME = "river_sdk";
    private static final String CACHE_FILE_PREFIX = "river_login_cache";

    /**
     * The path is the cache directory's absolute path plus "/river_login_cache_" plus
     * userType.toString(). For a type whose toString is X, that gives .../river_login_cache_X. So
     * each type owns exactly one file, and a null userType throws NullPointerException here.
     */
    private static String getFilePath(Context context, UserType userType){
        LogHelper.d("FileCacheUtils", "getFilePath context=" + context + " userType=" + userType);
        return FileUtil.getCacheDirectory(context, CACHE_DIR_NAME).getAbsolutePath()
                + "/" + CACHE_FILE_PREFIX + "_" + userType.toString();
    }

    /**
     * Removes the file for this type without looking at its contents; the deletion happens later
     * on the executor.
     */
    public static void deleteCacheAsync(final Context context, final UserType userType){
        LogHelper.d("FileCacheUtils", "deleteCacheAsync context=" + context + " loginType=" + userType);
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String filePath = getFilePath(context, userType);
                LogHelper.i(TAG, "deleteCache filePath = " + filePath);
                FileUtil.deleteFile(filePath);
            }
        });
    }

    /**
     * Unlike deleteCacheAsync, this first reads and decrypts the file, all on the executor thread,
     * and deletes only if the cache names the requested type.
     */
    public static void deleteCacheByLoginType(final Context context, final UserType loginType) {
        LogHelper.d("FileCacheUtils", "deleteCacheByLoginType context=" + context + " loginType=" + loginType);
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LoginCache cache = getLoginCacheSync(context, loginType);
                // only the type is logged, the cached login result holds the login token
                LogHelper.i(TAG, "deleteCacheByLoginType cache loginType = " + (cache == null ? null : cache.getLoginType()));
                // A missing, empty or undecryptable file, a cache with no type, or a stored type
                // other than loginType each leave the file in place.
                if(cache==null){
                    return;
                }
                if(cache.getLoginType()==null){
                    return;
                }
                if(!cache.getLoginType().equals(loginType)){
                    return;
                }
                String filePath = getFilePath(context, loginType);
                LogHelper.i(TAG, "deleteCacheByLoginType filePath = " + filePath);
                FileUtil.deleteFile(filePath);
            }
        });
    }

    /**
     * Does file I/O and decryption on the calling thread. It returns null for a missing file,
     * empty content or any decrypt or parse failure.
     */
    public static LoginCache getLoginCacheSync(Context context, UserType userType) {
        LogHelper.d("FileCacheUtils", "getLoginCacheSync context=" + context + " userType=" + userType);
        String filePath = getFilePath(context, userType);
        File file = new File(filePath);
        if(!file.exists()){
            return null;
        }

        String data = FileUtil.readFile(file);
        LogHelper.i(TAG, "getLoginCache data=" + data);
        if (StringVerifyUtil.isEmpty(data)) {
            return null;
        }
        try {
            String decryptData = AESWrapper.getInstance().decrypt(data);
            LogHelper.i(TAG, "getLoginCache decrypt done");
            JSONObject json = new JSONObject(decryptData);
            // If USER_TYPE is absent, optString gives "", and valueOf then throws
            // IllegalArgumentException. The catch below turns that, or any unknown name, into a
            // null result.
            UserType loginType = UserType.valueOf(json.optString("USER_TYPE"));
            String loginUniqueId = json.optString("LOGIN_UNIQUEID");
            // The whole decrypted JSON, including the two added keys, becomes the login result, so
            // token and timestamp lookups work on it unchanged.
            return new LoginCache.Builder()
                    .setLoginType(loginType)
                    .setLoginUniqueId(loginUniqueId)
                    .setLoginResult(json)
                    .build();


        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.e(TAG, "getLoginCache error:" + ex);
            return null;
        }
    }

    public static void saveCacheInFileAsync(final Context context, final LoginCache loginCache) {
        LogHelper.d("FileCacheUtils", "saveCacheInFileAsync context=" + context + " loginType="
                + (loginCache == null ? null : loginCache.getLoginType()));
        // Null arguments are dropped before anything is scheduled, so nothing is written.
        if (context == null || loginCache == null) {
            return;
        }
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String encryptData = "";
                try {
                    // getLoginResult returns the cache's own JSONObject, so these puts add the two
                    // keys to the caller's object as well. A null result or null type throws here,
                    // leaving encryptData empty.
                    JSONObject data = loginCache.getLoginResult();
                    data.put("USER_TYPE", loginCache.getLoginType().name());
                    data.put("LOGIN_UNIQUEID", loginCache.getLoginUniqueId());
                    LogHelper.i(TAG, "saveDataInFile loginType=" + loginCache.getLoginType());
                    encryptData = AESWrapper.getInstance().encrypt(data.toString());
                    LogHelper.i(TAG, "saveDataInFile encryptData=" + encryptData);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "saveDataInFile error:" + e);
                }

                // An empty string means encryption failed or never ran. The write is skipped and
                // any existing file for this type stays as it was.
                if (StringVerifyUtil.isNotEmpty(encryptData)) {
                    String filePath = getFilePath(context, loginCache.getLoginType());
                    FileUtil.save2File(filePath, encryptData);
                }
            }
        });
    }
}
