/*
 * Contract for the provider of domain configuration that HostDRManager.init hands to
 * DomainDRManagerV2, together with the default second- and top-level domains.
 */
package com.lanrato.riversdk.core.net.host.dr;

import android.content.Context;

import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.host.dr.model.DomainInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public interface IDomainManager {

    /**
     * 初始化接口
     * @param map 配置数据
     * @param ips 后备IP
     */
    void init(Context context, Map<String, DomainInfo> map, Set<String> ips);

    /**
     * 获取加密算法密钥
     */
    String geSecretKey();

    /**
     * 获取测试域名
     */
    String getTestDomain();

    /**
     * 获取默认的线上域名
     */
    String getDefaultDomain();

    /**
     * 获取备用IP
     */
    String getBackstopHost();

    /**
     * 获取品牌二级域名
     */
    String getDefaultBrandSLD();

    /**
     * 获取品牌顶级域名
     */
    String getDefaultBrandTLD();

    /**
     * Resolves a request path to an int code; getDomain and isBrand take such codes as their
     * function argument.
     */
    int getFunction(String path);

    String getDomain(int function);

    List<String> getDiagnoseDomains();

    List<String> getImportantDomains();

    /**
     * 是否品牌域名功能
     * @param function 功能
     */
    boolean isBrand(int function, String domain);

    /**
     * 域名升级
     */
    @Deprecated
    void upgrade(String result, NetCallback<JSONObject> listener);
}
