/*
 * Per host-and-IP connection statistics that also serve as ConnectInfoQueue nodes through the
 * package-private prev and next links. Identity is host plus ip only, and both containers use it
 * to find and replace entries. timestamp decides their order, and isValid gates entry by requiring
 * host, ip and date. The other counters, times, rtt and grade are carried data with no logic here.
 */
package com.lanrato.riversdk.core.net.dns.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.Objects;

/**
 * ip连接相关的信息
 *
 */
public class IPConnectInfo {
    /** 域名 */
    private String host;
    /** 域名 IP 地址 */
    private String ip;
    /** 运营商*/
    private String netSp;
    /** 网络延时*/
    private int rtt;
    /** 连接成功次数*/
    private int totalSuccCount;
    /** 连接失败次数*/
    private int totalErrorCount;
    /** 最后一次请求成功时间*/
    private long lastSuccTime;
    /** 最后一次请求失败时间*/
    private long lastFailedTime;
    /** 评分*/
    private float grade;
    /** 时间戳。这里作为排序依据 */
    private long timestamp;
    /** 统计日期*/
    private String date;
    /** 前一个节点*/
    IPConnectInfo prev;
    /** 后一个节点*/
    IPConnectInfo next;

    public IPConnectInfo() {

    }

    /**
     * An object built with only this constructor is rejected by both containers until a date is
     * set.
     */
    public IPConnectInfo(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IPConnectInfo)) {
            return false;
        }

        IPConnectInfo that = (IPConnectInfo) o;
        // date, timestamp and the counters are ignored. Two records for the same host and ip are
        // equal even when their statistics differ, which is what lets the containers replace the
        // old entry.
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
        // Matches equals, so the HashSet in ConnectInfoQueue.addAll keeps one entry per host and
        // ip. HashSet.add does not replace an existing element, so the first occurrence in the
        // input list survives.
        return Objects.hash(host, ip);
    }

    public String getDate() {
        return date;
    }

    public float getGrade() {
        return grade;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public long getLastFailedTime() {
        return lastFailedTime;
    }

    public long getLastSuccTime() {
        return lastSuccTime;
    }

    public String getNetSp() {
        return netSp;
    }

    public int getRtt() {
        return rtt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTotalErrorCount() {
        return totalErrorCount;
    }

    public int getTotalSuccCount() {
        return totalSuccCount;
    }

    /**
     * Requires non-empty host, ip and date. timestamp may stay 0, which sorts the entry toward the
     * oldest end of either container.
     */
    public boolean isValid() {
        boolean valid = StringVerifyUtil.isNotEmpty(host)
                && StringVerifyUtil.isNotEmpty(ip)
                && StringVerifyUtil.isNotEmpty(date);
        return valid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLastFailedTime(long lastFailedTime) {
        this.lastFailedTime = lastFailedTime;
    }

    public void setLastSuccTime(long lastSuccTime) {
        this.lastSuccTime = lastSuccTime;
    }

    public void setNetSp(String netSp) {
        this.netSp = netSp;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    /**
     * Changing the timestamp of an object already in a container does not reorder it; position is
     * fixed at insertion.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalErrorCount(int totalErrorCount) {
        this.totalErrorCount = totalErrorCount;
    }

    public void setTotalSuccCount(int totalSuccCount) {
        this.totalSuccCount = totalSuccCount;
    }

    @Override
    public String toString() {
        // Only host, ip, grade and date are printed.
        return "IPConnectInfo{" +
                "host='" + host + '\'' +
                ", ip='" + ip + '\'' +
                ", grade=" + grade +
                ", date='" + date + '\'' +
                '}';
    }
}
