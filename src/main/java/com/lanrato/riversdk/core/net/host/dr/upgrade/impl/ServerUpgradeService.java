/*
 * Builds a backup domain list from a server JSON object using the base parsers: signed API domains
 * from "innerDomain", then one brand domain from "domain".
 */
package com.lanrato.riversdk.core.net.host.dr.upgrade.impl;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 通过服务器返回的 JSON 获取备份域名列表
 */
public class ServerUpgradeService extends BaseUpgradeService<JSONObject> {

    private static final String LOG_TAG = "ServerUpgradeService";

    @RiverLogger
    @Override
    public List<DomainInfo> upgrade(JSONObject domainsJSON, String sign) {
        LogHelper.d(LOG_TAG, "upgrade obj=" + domainsJSON + " secretKey=" + sign);
        // A null response gives an empty list, not null.
        if(domainsJSON == null) {
            return new ArrayList<>();
        }

        List<DomainInfo> domains = new ArrayList<>();
        // domainsJSON 形如 {"innerDomain": [{"domain": ..., "sign": ...}], "domain": [{"domain": ..., "sign": ...}]}
        Set<DomainInfo> apiDomains = parseApiDomains(domainsJSON.optJSONArray("innerDomain"), sign);
        // The parser returns null for a missing or empty array, so the null check keeps addAll
        // from failing.
        if (apiDomains != null) {
            domains.addAll(apiDomains);
        }
        // The brand domain is appended last; when no entry in "domain" is valid, this adds a null
        // element.
        domains.add(parseBrandDomains(domainsJSON.optJSONArray("domain"), sign)); // 品牌更新配置

        return domains;
    }

    @ServicePriority
    @Override
    public int getPriority() {
        return ServicePriority.SERVER;
    }

    @Override public String getName() {
        return LOG_TAG;
    }

    /**
     * 判断是否激活,做开关用
     */
    @Override public boolean isActivated() {
        // Hard-coded off, so callers that check the switch will not use this service.
        return false;
    }
}
