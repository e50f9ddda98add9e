/*
 * Holds one host's resolved addresses together with an absolute expiry instant. isExpired compares
 * expired with System.currentTimeMillis, so expired must be an epoch time in milliseconds, not a
 * duration.
 */
package com.lanrato.riversdk.core.net.dns.model;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * DNS 域名解析结果
 */
public class DNSResult {
    /** 域名*/
    private String host;
    /** host 的 IP 集合*/
    private List<InetAddress> addressList;
    /** 域名 IP 过期时间 */
    private long expired;

    /**
     *
     * @param host      域名
     * @param expired   域名的有效时间
     * @param addressList IP 地址集合
     */
    public DNSResult(String host, long expired, List<InetAddress> addressList) {
        this.host = host;
        this.expired = expired;
        this.addressList = addressList;
    }

    public List<InetAddress> getAddressList() {
        return addressList;
    }

    public long getExpired() {
        return expired;
    }

    public String getHost() {
        return host;
    }

    /**
     * The expiry instant itself still counts as valid; only a strictly later time is expired. An
     * expired of 0 is therefore expired at any current time.
     */
    public boolean isExpired() {
        long nowTime = System.currentTimeMillis();
        return nowTime > expired;
    }

    public void setAddressList(List<InetAddress> addressList) {
        this.addressList = addressList;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public String toString() {
        // A null address list prints as "null"; otherwise each InetAddress is printed through its
        // own toString.
        return "DNSResult{" +
                "host='" + host + '\'' +
                ", expired=" + expired +
                ", addressList=" + (addressList == null ? "null" : Arrays.toString(addressList.toArray())) +
                '}';
    }
}
