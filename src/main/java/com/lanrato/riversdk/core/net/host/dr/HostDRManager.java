/*
 * Process-wide facade over DomainDRManagerV2.INSTANCE that lets the network layer resolve hosts
 * and URLs for function codes, report request outcomes, follow domain changes and apply domain
 * upgrades. Most methods forward directly. The added work is in URL conversion, where IP-based
 * URLInfo entries become a JSON string instead of a plain URL. onDataReceived also does extra
 * work: it repacks cloud-settings data into an upgrade call. init passes the context, the
 * IDomainManager and the default second- and top-level domains to the delegate.
 */
package com.lanrato.riversdk.core.net.host.dr;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.cloudsettings.listenter.OnDataReceivedListener;
import com.lanrato.riversdk.core.net.URLInfo;
import com.lanrato.riversdk.core.net.host.dr.listener.OnDomainChangeListener;
import com.lanrato.riversdk.core.net.host.dr.model.HostRequestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>功能描述：host 动态解析接口</h3>
 * 功能如下：
 * <ol>
 * <li>初始化动态解析功能</li>
 * <li>根据功能获取线上对应的域名</li>
 * </ol>
 *
 */
public final class HostDRManager implements OnDataReceivedListener<Map<String, String>> {

    private static final String LOG_TAG = "HostDRManager";
    /**
     * It is volatile so that the double-checked locking in getInstance never hands another thread
     * a partly constructed instance.
     */
    private static volatile HostDRManager instance = null;

    private HostDRManager() {
    }

    public static HostDRManager getInstance() {
        if (instance == null) {
            synchronized (HostDRManager.class) {
                if (instance == null) {
                    instance = new HostDRManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取品牌二级域名
     */
    public String getBrandSLD() {
        return DomainDRManagerV2.INSTANCE.getBrandDomain().getDomain();
    }

    /**
     * 获取API二级域名
     *
     * @return 二级域名
     */
    public String getSLD() {
        return DomainDRManagerV2.INSTANCE.getApiDomain().getDomain();
    }

    public List<String> getDiagnoseDomains() {
        return DomainDRManagerV2.INSTANCE.getDiagnoseDomains();
    }

    /**
     * 获取功能对应完整的host
     *
     * @param function - 功能
     * @return 线上的域名
     */
    public String getFullHost(int function) {
        return DomainDRManagerV2.INSTANCE.getFullDomain(function);
    }

    public List<String> getImportantHosts() {
        return DomainDRManagerV2.INSTANCE.getImportantDomains();
    }

    // IP 地址的URL信息以JSON形式返回，序列化失败时重新获取URL
    private String toRequestUrl(URLInfo urlInfo, int domain, String path){
        if(!urlInfo.isIP()){
            return urlInfo.getUrl();
        }
        // For an IP entry the whole URLInfo is serialized with Gson, so callers of getURL and
        // getURLList receive a JSON string rather than a URL and must recognise that form. If
        // serialization throws, the URL is looked up again with the last flag set to true and its
        // plain URL is returned.
        try {
            return GsonWrapper.getGson().toJson(urlInfo);
        } catch (Exception exception){
            exception.printStackTrace();
            urlInfo =  DomainDRManagerV2.INSTANCE.getURL(domain, path, true);
            return urlInfo.getUrl();
        }
    }

    /**
     * 获取功能对应的URL
     *
     * @param domain - 域名对应代码
     * @param path - 请求路径
     * @return 针对功能返回域名URL
     */
    public String getURL(int domain, String path) {
        // The first lookup passes false as the last flag; only the serialization fallback in
        // toRequestUrl asks again with true.
        URLInfo urlInfo = DomainDRManagerV2.INSTANCE.getURL(domain, path, false);
        return toRequestUrl(urlInfo, domain, path);
    }

    /**
     * 获取功能对应的URL
     *
     * @param sld - 二级域名
     * @param domain - 域名对应代码
     * @param path - 请求路径
     * @return 针对功能返回域名URL
     */
    public String getURL(String sld, int domain, String path) {
        URLInfo urlInfo = DomainDRManagerV2.INSTANCE.getURL(sld, domain, path);
        // Unlike the other getURL, this returns the plain URL even when the entry is an IP, with
        // no JSON conversion.
        return urlInfo.getUrl();
    }

    /**
     * 获取功能对应的URL list
     *
     * @param domain - 域名对应代码
     * @param path - 请求路径
     * @return 针对功能返回域名URL列表
     */
    public List<String> getURLList(int domain, String path) {
        // Each URLInfo in the returned set goes through toRequestUrl, so the list can mix plain
        // URLs and JSON strings, in the set's iteration order.
        Set<URLInfo> urlInfos = DomainDRManagerV2.INSTANCE.getURLList(domain, path, true);
        List<String> list = new ArrayList<>(urlInfos.size());
        for (URLInfo urlInfo : urlInfos) {
            list.add(toRequestUrl(urlInfo, domain, path));
        }
        return list;
    }

    /**
     * Function 升级对域名升级接口
     * <p>用来和其它Function升级进行融合</p>
     *
     * @param upgradeInfo 升级信息
     * @param brandSld 品牌二级域名
     * @param brandTld 品牌顶级域名
     */
    public <T> void hostUpgrade(T upgradeInfo, String brandSld, String brandTld) {
        DomainDRManagerV2.INSTANCE.upgrade(upgradeInfo, brandSld, brandTld);
    }

    /**
     * 初始化动态解析模块
     */
    public void init(Context context, IDomainManager hostManager, String sld, String tld) {
        DomainDRManagerV2.INSTANCE.init(context, hostManager, sld, tld);
    }

    /**
     * 检测host是否初始化
     */
    public boolean isInit() {
        return DomainDRManagerV2.INSTANCE.isInit();
    }

    /**
     * 记录域名服务调用的成功或失败信息
     */
    public void recordHost(HostRequestResult hostRequestResult) {
        DomainDRManagerV2.INSTANCE.recordDomain(hostRequestResult);
    }

    /**
     * 注册域名变化的监听器
     */
    public void registerHostChangeListener(OnDomainChangeListener l) {
        DomainDRManagerV2.INSTANCE.registerDomainChangeListener(l);
    }

    /**
     * 替换web页面请求域名为品牌域名
     *
     * @return 替换后的请求域名
     */
    public String replaceWebLink2BrandHost(String url) {
        return DomainDRManagerV2.INSTANCE.replaceWebLink2BrandDomain(url);
    }

    /**
     * 反注册
     */
    public void unregisterHostChangeListener(OnDomainChangeListener l) {
        DomainDRManagerV2.INSTANCE.unregisterDomainChangeListener(l);
    }

    @Override
    public void onDataReceived(Map<String, String> data) {
        // Expects the keys reserveDomain, reserveIP, brandSLD and brandTLD; a missing key reads as
        // null.
        LogHelper.i(LOG_TAG, "onDataReceived: " + StringVerifyUtil.objectToString(data));
        String reserveDomain = data.get("reserveDomain");
        String reserveIP = data.get("reserveIP");
        String brandSld = data.get("brandSLD");
        String brandTld = data.get("brandTLD");
        try {
            // Only the reserve domain and IP go into the upgrade JSON, and the brand parts are
            // passed separately. org.json removes a key whose value is null, so a missing reserve
            // entry is simply absent from the JSON.
            JSONObject upgradeJson = new JSONObject();
            upgradeJson.put("reserveDomain", reserveDomain);
            upgradeJson.put("reserveIP", reserveIP);
            DomainDRManagerV2.INSTANCE.upgrade(upgradeJson, brandSld, brandTld);
        } catch (JSONException e) {
            // On a JSONException the upgrade is skipped and the error is only printed.
            e.printStackTrace();
        }
    }
}
