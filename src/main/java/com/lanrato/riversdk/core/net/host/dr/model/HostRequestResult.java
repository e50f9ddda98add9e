/*
 * Read-only record of one request to a host, passed to HostDRManager.recordHost, which forwards it
 * to DomainDRManagerV2.recordDomain. The constructor derives the second-level domain from the
 * host.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.core.net.host.dr.utils.HostUtils;

/**
 * <h3>功能描述：</h3>
 * <p>域名请求返回结果</p>
 */
public class HostRequestResult {

    /** 域名*/
    private String host;
    /** 当前域名对应的二级域名*/
    private String sld;
    /** 访问的URL的路径*/
    private String path;
    /** 请求域名结果返回状态*/
    private boolean successful;
    /** 域名访问msg*/
    private String msg;
    /** 域名访问的异常信息*/
    private Exception exception;

    public HostRequestResult(String host, String path, boolean isSuccess, String msg) {
        this.host = host;
        this.path = path;
        // Derived once from host by HostUtils.getSldFromHost; there is no setter, so it stays tied
        // to the host given here.
        this.sld = HostUtils.getSldFromHost(host);
        this.successful = isSuccess;
        this.msg = msg;
    }

    public Exception getException() {
        return exception;
    }

    public String getHost() {
        return host;
    }

    public String getMsg() {
        return msg;
    }

    public String getPath() {
        return path;
    }

    public String getSld() {
        return sld;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        // msg is left out of the string form.
        return "HostRequestResult{"+
                "host=" + host +
                ", sld=" + sld +
                ", path=" + path +
                ", isSuccessful=" + successful +
                '}';
    }
}
