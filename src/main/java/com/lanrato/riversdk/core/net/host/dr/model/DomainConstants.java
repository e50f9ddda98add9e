/*
 * Constants shared by domain resolution: the failure limit checked by DomainInfo.isAvailable, a
 * port and millisecond timeout for probing hosts, and source-retained priority codes whose numeric
 * order differs from their listed order.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <h3>功能描述：域名相关常量</h3>
 * <p>域名，协议，分级域名</p>
 *
 */
public interface DomainConstants {

    /** 动态解析容错次数 */
    int MAX_FAILED_TIME = 4;
    /**TCP三次握手，触发端口默认80， 超时时间 1000ms*/
    int TEST_HOST_PORT = 80;
    int TEST_HOST_TIMEOUT = 1000;

    /**
     * 域名优先级
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DomainPriority{
        /** 品牌域名，多个function对应的域名其中一个，特殊功能*/
        int BRAND = -1;
        /** 主域名*/
        int MAIN = 9;
        /** 备份域名，防止主域名挂了*/
        int BACKUP = 6;

        /** 线上备份域名*/
        int BACKSTOP = 3;
        /** ip域名*/
        int IP = 7;
    }
}
