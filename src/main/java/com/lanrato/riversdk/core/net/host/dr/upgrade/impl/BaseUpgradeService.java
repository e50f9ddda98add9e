/*
 * Base for upgrade services that turn signed JSON arrays into DomainInfo entries. Each parse
 * method walks an array of {"domain", "sign"} objects and keeps only entries that pass isValid.
 * Subclasses call these helpers from upgrade or upgradeV2 and supply getPriority, which is stamped
 * on every DomainInfo they build.
 */
package com.lanrato.riversdk.core.net.host.dr.upgrade.impl;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo;
import com.lanrato.riversdk.core.net.host.dr.model.MultiDomainInfo;
import com.lanrato.riversdk.core.net.host.dr.upgrade.IDomainUpgradeService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link IDomainUpgradeService}的基础实现
 */
public abstract class BaseUpgradeService<T> implements IDomainUpgradeService<T> {

    /**
     * 解析后台域名
     */
    protected Set<DomainInfo> parseApiDomains(JSONArray array, String secretKey) {
        // A null or empty array yields null rather than an empty set, so callers must null-check.
        if (null == array || array.length() == 0) {
            return null;
        }

        // LinkedHashSet keeps the valid entries in array order and drops repeats as judged by
        // DomainInfo's equality.
        Set<DomainInfo> result = new LinkedHashSet<>();
        try {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject domain = array.getJSONObject(i);
                boolean isDomainValid = isValid(domain, secretKey);
                if (isDomainValid) {
                    String apiDomain = domain.optString("domain");
                    DomainInfo domainInfo = new DomainInfo(6, getPriority(), apiDomain);
                    result.add(domainInfo);
                }
            }
        } catch (JSONException je) {
            // A non-object element throws here and ends the loop, but the entries collected before
            // it are still returned.
            je.printStackTrace();
        }

        return result;
    }

    /**
     * 解析返回的 IP 地址作为备份域名使用
     * 返回的 JSON中只提供了 IP, 没有提供协议，这里假定使用 http
     */
    protected Set<DomainInfo> parseApiIPs(JSONArray array, String secretKey) {
        if (null == array || array.length() == 0) {
            return null;
        }
        Set<DomainInfo> result = new LinkedHashSet<>();
        try {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject json = array.getJSONObject(i);
                boolean isDomainValid = isValid(json, secretKey);
                if (isDomainValid) {
                    // The value read from the "domain" key is an IP address here.
                    String ip = json.optString("domain");
                    // 假定访问 IP 采用 http 协议
                    DomainInfo domainInfo = new DomainInfo(7, getPriority(), ip,
                            "http://");
                    result.add(domainInfo);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return result;
    }

    /**
     * 解析内置的备份IP地址
     */
    protected DomainInfo parseBackstopIPs(JSONArray array, String secretKey) {
        // Unlike the set-returning parsers, this one returns only the first entry that passes the
        // signature check.
        if (null == array || array.length() == 0) {
            return null;
        }
        try {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject json = array.getJSONObject(i);
                boolean isDomainValid = isValid(json, secretKey);
                if (isDomainValid) {
                    // 假定访问 IP 地址的采用 http
                    return new DomainInfo(3, getPriority(),
                            json.optString("domain"),
                            "http://");
                }
            }
        } catch (JSONException je) {
            // If an element fails to parse before any valid entry is found, the method falls
            // through and returns null.
            je.printStackTrace();
        }

        return null;
    }

    /**
     * 解析品牌域名
     */
    protected DomainInfo parseBrandDomains(JSONArray array, String secretKey){
        // Returns the first validly signed brand domain only; null if none pass or the array is
        // missing or empty.
        if (null == array || array.length() == 0) {
            return null;
        }
        try {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject json = array.getJSONObject(i);
                boolean isDomainValid = isValid(json, secretKey);
                if (isDomainValid) {
                    String brandDomain = json.optString("domain");
                    return new DomainInfo(-1, getPriority(), brandDomain);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    /**
     * 判断数据是否有效，主要是校验 sign 签名
     */
    protected boolean isValid(JSONObject json, String secretKey) {
        if (json == null) return false;
        String domain = json.optString("domain");
        String sign = json.optString("sign");
        // Both fields must be non-empty; a missing key gives an empty string and fails here.
        if (StringVerifyUtil.isNotEmpty(domain) && StringVerifyUtil.isNotEmpty(sign)) {
            String value = MD5Util.getMd5(domain);
            // The expected sign is md5(md5(domain) + secretKey), and it must match the JSON's sign
            // exactly. For example, with domain "a.com" and key "k", sign must equal
            // getMd5(getMd5("a.com") + "k").
            String encrypted = MD5Util.getMd5(value + secretKey);
            return sign.equals(encrypted);
        } else {
            return false;
        }
    }

    /**
     * Retention is SOURCE, so the annotation is gone at runtime and only the int constants matter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServicePriority {
        /**
         * CloudSettings升级服务的优先级
         */
        int CLOUD_SETTINGS = 6;

        /**
         * FirebaseRemoteConfig服务的优先级
         */
        int FIREBASE_REMOTE_CONFIG = 10;

        /**
         * 服务器的优先级
         */
        int SERVER = 2;

        /**
         * 默认
         */
        int DEFAULT = 0;
    }

    @ServicePriority
    public abstract int getPriority();

    /**
     * Default returns null; subclasses override only the versions they support.
     */
    @Override public List<DomainInfo> upgrade(T data, String sign) {
        return null;
    }

    @Override
    public MultiDomainInfo upgradeV2(Context context, T t, String secretKey) {
        return null;
    }
}
