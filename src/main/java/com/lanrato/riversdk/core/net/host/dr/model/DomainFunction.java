/*
 * Int function codes 1 to 12 naming the services a domain can serve; they are passed as the
 * function argument of lookups such as HostDRManager.getFullHost.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

/**
 * <h3>功能描述：功能与域名的对应关系描述</h3>
 */
public interface DomainFunction {

    int PASSPORT = 1;
    int SUPPORT = 2;
    int WEB = 3;
    int FBAPP = 4;
    int STORE = 5;
    int EVENTS = 6;
    int EVENTS_API = 7;
    int COLLECTDATA = 8;
    int PASSPORTSDK = 9;
    int SERVICES = 10;
    int COLLECT = 11;
    int METADATA = 12;
}
