/*
 * One resolvable domain: its scheme, host name, priority code, source and a running count of
 * consecutive failures. Identity is the scheme plus the domain text, so sets and maps treat two
 * entries for the same address as one whatever their priority. Availability combines a non-empty
 * domain with the failure count from DomainConstants. Callers raise that count with
 * incrementFailedTimes and clear it with resetFailedTimes; it is atomic, so these calls can come
 * from several threads, and it is transient, so it is left out of the serialized form.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.base.BaseEntityInterface;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <h3>功能描述：域名信息</h3>
 * <p>域名解析模块中，域名相关的信息都封装成此实体类</p>
 *
 */
public class DomainInfo implements DomainConstants, Serializable, BaseEntityInterface {
    private static final long serialVersionUID = 1392392289302930L;
    /** 域名优先级，分为品牌域名，主域名，备用域名，后备域名，IP*/
    @DomainPriority
    private int priority;
    /** 域名来源*/
    private int domainSource = 0;
    /** 是否使用对应function，域名升级接口*/
    @Deprecated
    private transient volatile boolean useDomainUpgrade = true;
    /** 协议 https://*/
    private String scheme;
    /** 域名*/
    private String domain;
    /** 连续失败次数*/
    private final transient AtomicInteger failedTimes = new AtomicInteger();

    public DomainInfo() {
    }

    public DomainInfo(@DomainPriority int priority, int source, String domain) {
        this(priority, source, domain, "https://");
    }

    public DomainInfo(@DomainPriority int priority, int source, String domain, String scheme) {
        this.priority = priority;
        this.domainSource = source;
        this.domain = domain;
        this.scheme = scheme;
    }

    @Deprecated
    public boolean canUseUpgrade() {
        return useDomainUpgrade;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DomainInfo)) {
            return false;
        }
        DomainInfo other = (DomainInfo) o;
        String thisKey = getScheme() + getDomain();
        String otherKey = other.getScheme() + other.getDomain();
        return Objects.equals(thisKey, otherKey);
    }

    public String getDomain() {
        return domain;
    }

    public int getDomainSource() {
        return domainSource;
    }

    public int getFailedTimes() {
        return failedTimes.get();
    }

    @DomainPriority
    public int getPriority() {
        return priority;
    }

    public String getScheme() {
        return scheme;
    }

    @Override
    public int hashCode() {
        // Built from the same concatenated key as equals, which keeps the two consistent for
        // hash-based collections.
        String key = getScheme() + getDomain();
        return Objects.hashCode(key);
    }

    public void incrementFailedTimes() {
        failedTimes.incrementAndGet();
    }

    public boolean isAvailable() {
        // With a limit of 4, a domain stays available through three failures and becomes
        // unavailable after the fourth incrementFailedTimes, until resetFailedTimes is called.
        return isValid() && failedTimes.get() < MAX_FAILED_TIME;
    }

    public boolean isBrandDomain() {
        return isValid() && priority == DomainPriority.BRAND;
    }

    public boolean isIP(){
        return isValid() && NetUtil.isIP(domain);
    }

    public boolean isMainDomain() {
        return isValid() && priority == DomainPriority.MAIN;
    }

    public boolean isValid() {
        // Every other is-check in this class depends on this, so an entry with an empty domain is
        // never brand, main, IP or available.
        return StringVerifyUtil.isNotEmpty(domain);
    }

    @Deprecated
    public void markUpgradedStatus(boolean value) {
        this.useDomainUpgrade = value;
    }

    public void resetFailedTimes() {
        if (failedTimes.get() == 0) {
            return;
        }
        failedTimes.set(0);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDomainSource(int domainSource) {
        this.domainSource = domainSource;
    }

    public void setPriority(@DomainPriority int priority) {
        this.priority = priority;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String toString() {
        return "DomainInfo{" + "priority=" + priority +
                " domainSource=" + domainSource +
                " domain=" + domain +
                " scheme=" + scheme +
                " failedTimes=" + failedTimes + "}";
    }

}
