/*
 * An OkHttp Dns resolver that also exposes a name, an activation flag and a priority.
 */
package com.lanrato.riversdk.core.net.dns.services;

import okhttp3.Dns;

public interface IDNSService extends Dns {
    String getName();
    boolean isActivated();
    int getPriority();
}
