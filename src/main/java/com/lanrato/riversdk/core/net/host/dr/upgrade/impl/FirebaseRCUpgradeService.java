/*
 * Builds a backup domain list from a Firebase Remote Config JSON value. It prefers a key specific
 * to the app's package and falls back to the shared "reserveDomain" key. The value is then parsed
 * into signed inner API domains and a brand domain.
 */
package com.lanrato.riversdk.core.net.host.dr.upgrade.impl;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link IDomainUpgradeService} 通过 FirebaseRemoteConfig 获取备份域名
 */
public class FirebaseRCUpgradeService extends BaseUpgradeService<FirebaseRemoteConfig> {

    private static final String LOG_TAG = "FirebaseRCUpgradeServic";

    /**
     * 获取指定包名下的域名
     */
    protected String getSpecificConfigKey() {
        SDKInformation sdkInformation = SDKInformation.getInstance();
        String packageName = sdkInformation.getPackageName();
        // Dots are removed from the package name, so package "com.example.app" gives the key
        // "reserveDomain_comexampleapp".
        return "reserveDomain_" + packageName.replace(".", "");
    }

    @RiverLogger
    @Override
    public List<DomainInfo> upgrade(FirebaseRemoteConfig presetRemoteConfig, String sign) {
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + presetRemoteConfig + " secretKey=" + sign);
        // A null config reads as empty on both keys, which leads to the empty-list return below.
        String specificDomain =
                presetRemoteConfig == null ? "" : presetRemoteConfig.getString(getSpecificConfigKey());
        String preDefineDomain =
                presetRemoteConfig == null ? "" : presetRemoteConfig.getString("reserveDomain");
        // The package-specific value wins whenever it is non-empty; the shared key is used only
        // otherwise.
        String resultDomain = StringVerifyUtil.isNotEmpty(specificDomain) ? specificDomain : preDefineDomain;
        if (StringVerifyUtil.isEmpty(resultDomain)) {
            return new ArrayList<>();
        }

        List<DomainInfo> domains = new ArrayList<>();
        // resultDomain 形如 {"innerDomain": [{"domain": ..., "sign": ...}], "domain": [{"domain": ..., "sign": ...}]}
        try {
            // 默认配置的域名
            JSONObject domainJson = new JSONObject(resultDomain);
            // API domains come first in the list, in array order.
            Set<DomainInfo> apiDomains = parseApiDomains(domainJson.optJSONArray("innerDomain"), sign);
            if (apiDomains != null) {
                domains.addAll(apiDomains);
            }
            // Added without a null check, so the list gets a null element when no brand entry
            // passes validation.
            domains.add(parseBrandDomains(domainJson.optJSONArray("domain"), sign)); // 品牌更新配置
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return domains;
    }

    @ServicePriority
    @Override
    public int getPriority() {
        return ServicePriority.FIREBASE_REMOTE_CONFIG;
    }

    @Override public String getName() {
        return LOG_TAG;
    }

    /**
     * 是否激活
     */
    @Override public boolean isActivated() {
        // Returns false, so callers that check the switch will not use this service.
        return false;
    }
}
