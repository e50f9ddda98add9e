package com.lanrato.riversdk.core.net.host.dr.listener;

/**
 * <h3>功能描述：域名变化监听器</h3>
 * <p>因为动态解析后，域名会自动匹配一个可用的域名</p>
 */
public interface OnDomainChangeListener {

    /**
     * 域名变化时的回调
     *
     * @param domain
     *            当前域名对应的URL
     */
    void onDomainChanged(String domain);

}
