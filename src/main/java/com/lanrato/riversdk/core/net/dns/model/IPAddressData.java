/*
 * A deprecated plain record for one host-to-IP mapping, with operator, ttl, timestamp and expiry
 * fields. Identity is host plus ip: equals compares those two through StringVerifyUtil.equals and
 * hashCode hashes the same pair. So records that differ only in ttl or times count as duplicates
 * in sets and maps.
 */
package com.lanrato.riversdk.core.net.dns.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.Objects;

/**
 * ip地址信息
 */
@Deprecated
public class IPAddressData {
    private String host;
    private String ip;
    private String netSp;
    private int ttl;
    private long timestamp;
    private long expiredTime;

    public IPAddressData() {

    }

    public IPAddressData(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IPAddressData)) {
            return false;
        }

        IPAddressData that = (IPAddressData) o;
        // Both host and ip must match; netSp, ttl, timestamp and expiredTime are ignored.
        if (!StringVerifyUtil.equals(this.getHost(), that.getHost())) {
            return false;
        }
        if (!StringVerifyUtil.equals(this.getIp(), that.getIp())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping equal objects in the same hash
        // bucket.
        return Objects.hash(host, ip);
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public String getNetSp() {
        return netSp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTtl() {
        return ttl;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetSp(String netSp) {
        this.netSp = netSp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        // expiredTime is not included in this output.
        return "IPAddressData{" +
                "\nhost=" + host +
                "\nip=" + ip +
                "\nnetSp=" + netSp +
                "\nttl=" + ttl +
                "\ntimestamp=" + timestamp +
                "\n" +
                "}\n";
    }
}
