/*
 * Persists host-failover settings in one named preference store: a comma-separated API host list
 * marked deprecated, the brand host with its SLD and TLD, and the main host as JSON. Every getter
 * and setter goes through the SharePrefUtil methods at the bottom, which forward to
 * ApplicationPrefUtils with the fixed store name, so all keys share one store. The application
 * context is fetched from RiverSDKApplicationProxy on each call, so that proxy must hold a context
 * before any read or write. Setters skip empty input, and getters fall back to an empty string, an
 * empty map or null when nothing usable is stored.
 */
package com.lanrato.riversdk.core.net.host.dr.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class DomainDRSharedPreferences implements SharePrefUtil {
    public static final String TAG = "DomainDRSP";

    /**
     * Every key below is read and written under this store name, so changing it makes previously
     * saved values unreachable.
     */
    private static final String PREF_STORAGE_NAME = "RIVERSDK_HOSTDR_SP_STORAGE";

    private Context getAppContext() {
        // Fetched on every call rather than cached, so it reflects whatever context the proxy
        // holds at that moment.
        return RiverSDKApplicationProxy.getContext();
    }

    /**
     * 保存api的host列表
     */
    @Deprecated
    public void saveApiDomains(Collection<DomainInfo> domains) {
        // Null or empty input returns early, so an existing saved list is never overwritten with
        // an empty one.
        if (domains == null || domains.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        Collection<DomainInfo> collection = domains;
        for (DomainInfo domain : collection) {
            // Each host is written as domain-priority followed by a comma; for example a.com with
            // priority 2 and b.com with priority 1 become a.com-2,b.com-1, in the collection's
            // iteration order, which getApiDomains splits back apart.
            sb.append(domain.getDomain()).append("-").append(domain.getPriority()).append(",");
        }

        LogHelper.i(TAG, "saveApiDomains sb:" + sb.toString());
        this.setString(getAppContext(), "PREF_API_HOSTS", sb.toString());
    }

    /**
     * 获取api的host列表
     *
     * @deprecated
     */
    @Deprecated
    public Map<String, DomainInfo> getApiDomains() {
        // Keyed by host, so a host stored twice keeps only its last entry; an empty map, never
        // null, is returned when nothing is stored.
        Map<String, DomainInfo> map = new ArrayMap<>();
        String domains = this.getString(getAppContext(), "PREF_API_HOSTS", "");
        LogHelper.i(TAG, "getApiDomains domains:" + domains);
        if (StringVerifyUtil.isEmpty(domains)) {
            return map;
        } else {
            // String.split drops the trailing empty piece left by the final comma that
            // saveApiDomains writes.
            String[] strs = domains.split(",");
            if (strs.length == 0) {
                return map;
            }

            String[] domainStrs = strs;
            int count = strs.length;

            for (int i = 0; i < count; ++i) {
                String domainStr = domainStrs[i];
                LogHelper.i(TAG, "getApiDomains strs:" + Arrays.toString(strs));
                if (!StringVerifyUtil.isEmpty(domainStr)) {
                    // The one or two numbers after the host's trailing dashes are split off, so the
                    // host may itself contain dashes; entries without them add nothing to the map.
                    String[] domainArr = splitDomainEntry(domainStr);
                    if (domainArr.length >= 2) {
                        try {
                            LogHelper.i(TAG, "getApiDomains domainArr:" + Arrays.toString(domainArr));
                            if (domainArr.length == 2) {
                                // Two parts, e.g. a.com-2, build DomainInfo(2, 0, "a.com"); with
                                // three parts the second integer comes from the stored string
                                // instead of 0.
                                map.put(domainArr[0], new DomainInfo(Integer.parseInt(domainArr[1]), 0, domainArr[0]));
                            } else if (domainArr.length == 3) {
                                map.put(domainArr[0], new DomainInfo(Integer.parseInt(domainArr[1]), Integer.parseInt(domainArr[2]), domainArr[0]));
                            }
                        } catch (Exception e) {
                            // A non-numeric part throws NumberFormatException; that entry is
                            // dropped and the loop carries on with the next one.
                            ;
                        }
                    }
                }
            }

            return map;
        }
    }

    private static String[] splitDomainEntry(String domainStr) {
        int last = domainStr.lastIndexOf('-');
        if (last <= 0) {
            return new String[]{domainStr};
        }
        String head = domainStr.substring(0, last);
        String tail = domainStr.substring(last + 1);
        int prev = head.lastIndexOf('-');
        if (prev > 0 && head.substring(prev + 1).matches("\\d+")) {
            return new String[]{head.substring(0, prev), head.substring(prev + 1), tail};
        }
        return new String[]{head, tail};
    }

    public void saveBrandDomain(String domain) {
        // Empty input is ignored, so the saved brand host cannot be cleared through this method;
        // setBrandSLD and setBrandTLD follow the same rule.
        if (StringVerifyUtil.isNotEmpty(domain)) {
            LogHelper.i(TAG, "saveBrandDomain domain:" + domain);
            this.setString(getAppContext(), "PREF_BRAND_HOST", domain);
        }
    }

    public String getBrandDomain() {
        // Returns an empty string when no brand host has been saved.
        return this.getString(getAppContext(), "PREF_BRAND_HOST", "");
    }

    public void setBrandSLD(String sld) {
        if (StringVerifyUtil.isNotEmpty(sld)) {
            LogHelper.i(TAG, "setBrandSLD sld:" + sld);
            this.setString(getAppContext(), "PREF_BRAND_SLD", sld);
        }
    }

    public String getBrandSLD() {
        return this.getString(getAppContext(), "PREF_BRAND_SLD", "");
    }

    public void setBrandTLD(String domain) {
        if (StringVerifyUtil.isNotEmpty(domain)) {
            LogHelper.i(TAG, "setBrandTLD tld:" + domain);
            this.setString(getAppContext(), "PREF_BRAND_TLD", domain);
        }
    }

    /**
     * 获取TLD (top level domain)
     */
    public String getBrandTLD() {
        return this.getString(getAppContext(), "PREF_BRAND_TLD", "");
    }

    /**
     * 保存主域名信息
     */
    public void setMainDomain(DomainInfo domainInfo) {
        if (domainInfo == null) {
            return;
        }
        try {
            // Stored as Gson JSON so getMainDomain can rebuild the whole DomainInfo; a
            // serialization failure is only printed and leaves the previous value in place.
            String json = GsonWrapper.getGson().toJson(domainInfo);
            this.setString(getAppContext(), "PREF_MAIN_HOST", json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取主域名信息
     */
    public DomainInfo getMainDomain() {
        String domainStr = this.getString(getAppContext(), "PREF_MAIN_HOST", "");
        // Null is returned both when nothing is stored and when the stored JSON cannot be parsed,
        // so callers must handle null.
        if (StringVerifyUtil.isNotEmpty(domainStr)) {
            try {
                DomainInfo domain = GsonWrapper.getGson().fromJson(domainStr, DomainInfo.class);
                return domain;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        // This and the SharePrefUtil methods below ignore any caller-chosen store and always use
        // PREF_STORAGE_NAME with the given context.
        return ApplicationPrefUtils.getString(context, PREF_STORAGE_NAME, key, defValue);
    }

    @Override
    public void setBundle(Context context, Bundle data) {
        // Hands the whole bundle to ApplicationPrefUtils for this same store.
        ApplicationPrefUtils.setBundle(context, PREF_STORAGE_NAME, data);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, PREF_STORAGE_NAME, key, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, PREF_STORAGE_NAME, key, value);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return ApplicationPrefUtils.getInt(context, PREF_STORAGE_NAME, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        ApplicationPrefUtils.setLong(context, PREF_STORAGE_NAME, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return ApplicationPrefUtils.getLong(context, PREF_STORAGE_NAME, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, PREF_STORAGE_NAME, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return ApplicationPrefUtils.getBoolean(context, PREF_STORAGE_NAME, key, defaultValue);
    }
}
