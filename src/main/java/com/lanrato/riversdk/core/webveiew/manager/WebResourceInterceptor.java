/*
 * Veto on web resource caching: interceptor(url) returns false for a URL that must not be served from
 * the cache.
 */
package com.lanrato.riversdk.core.webveiew.manager;

public interface WebResourceInterceptor {
    boolean interceptor(String url);
}
