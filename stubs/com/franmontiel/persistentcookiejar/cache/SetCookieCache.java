// Stand-in for PersistentCookieJar: not the real library; a small working replacement. The
// in-memory cookies of a PersistentCookieJar: a cookie replaces an earlier one with the same
// name, domain, path, secure and host-only flags. Not thread-safe (PersistentCookieJar
// synchronizes).
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = identity(cookie);
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    private static String identity(Cookie cookie) {
        return cookie.name() + '\n' + cookie.domain() + '\n' + cookie.path() + '\n'
                + cookie.secure() + '\n' + cookie.hostOnly();
    }
}
