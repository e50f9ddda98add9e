/*
 * Holds the static rules that request encryption and response decryption share. These cover which
 * full URLs get encrypted, which parameter keys stay out of signing and the encrypted JSON, which
 * API path gets an extra processor, and the secrets read from SDK config. The add methods fill the
 * sets, and needEncrypt and keyInBlackList read them on each request. All of this lives in static
 * fields, so every caller shares one set of rules.
 */
package com.lanrato.riversdk.core.net.encrypt;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.encrypt.processer.IApiEncryptProcesser;
import com.lanrato.riversdk.core.net.encrypt.processer.ProcesserCenter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementing ProcessersName brings PURCHASE_CALLBACK_PROCESSER into scope for the static table
 * below.
 */
public class NetEncryptManager implements ProcesserCenter.ProcessersName {

    public static final String METHOD_POST = "POST";

    private static final Set<String> whiteUrls = new HashSet<>();
    private static final Set<String> blackUrls = new HashSet<>();
    private static String aesSecret;
    //不能代入签名及加密的字段
    private static final Set<String> blackKeys = new HashSet<>();
    /**
     * Maps an encoded request path to a ProcesserCenter name; a path without an entry gets no
     * processor.
     */
    private final static Map<String,String> processerNames = new HashMap<>();
    static {
        processerNames.put("/google_play/callback", PURCHASE_CALLBACK_PROCESSER);
    }

    public static void addWhiteURL(String url){
        if( StringVerifyUtil.isNotEmpty(url)){
            whiteUrls.add(url);
        }
    }

    public static void addBlackKey(String paramsKey){
        if( StringVerifyUtil.isNotEmpty(paramsKey)){
            blackKeys.add(paramsKey);
        }
    }

     public static void addBlackURL(String url){
        if( StringVerifyUtil.isNotEmpty(url)){
            blackUrls.add(url);
        }
    }

    public static boolean keyInBlackList(String key) {
        // Null or empty keys count as blacklisted, so they are skipped when building the sign and
        // the encrypted JSON.
        return TextUtils.isEmpty(key) || blackKeys.contains(key);
    }

    /**
     * 根据url和http方法判断是否需要进行加密
     * @param url http接口的绝对路径，包含域名及path实际字段值
     * @param httpMethod http请求方法"POST/PUT/GET"等
     * @return 是否需要加密
     */
    public static boolean needEncrypt(String url, String httpMethod) {
        if(!METHOD_POST.equalsIgnoreCase(httpMethod)){
            return false;
        }
        // Both checks are exact string matches on the URL as passed. A URL present in both sets is
        // not encrypted, because the black list is checked first.
        return !blackUrls.contains(url) && whiteUrls.contains(url);
    }

    public static IApiEncryptProcesser getApiEncryptProcesser(String url, String api){
        String name = processerNames.get(api);
        // A path with no entry yields a null name, which ProcesserCenter resolves to a null
        // processor.
        return ProcesserCenter.get(name);
    }

    /**
     * 获取 sdk 配置的 secret 拼接字符串
     */
    public static String getSecret() {
        return SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
    }

    public static String getAESSecret() {
        if (TextUtils.isEmpty(aesSecret)){
            // The first call caches the first 16 characters of the secret as the AES key. The
            // secret must have at least 16 characters or substring throws, and later config
            // changes never reach the cached key.
            aesSecret = getSecret().substring(0, 16);
        }
        return aesSecret;
    }
}
