/*
 * Keeps OkHttp cookies in an in-memory cache reached through one process-wide instance. It also
 * mirrors every cookie a response sets into the Android WebView CookieManager, so web pages see
 * the same session. Cookies are never written to disk, because the persistor loads nothing and
 * ignores saves.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SyncWebviewCookieJar implements CookieJar {

    private static final SyncWebviewCookieJar INSTANCE = new SyncWebviewCookieJar();

    private PersistentCookieJar persistentJar;

    private SyncWebviewCookieJar() {
        persistentJar = new PersistentCookieJar(new SetCookieCache(), new EmptyCookiePersistor());
    }

    public static SyncWebviewCookieJar get() {
        return INSTANCE;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return persistentJar.loadForRequest(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        persistentJar.saveFromResponse(url, cookies);

        for (Cookie cookie : cookies) {
            // Each cookie is set under the full response URL, in its Set-Cookie form.
            CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
        }
    }

    private static class EmptyCookiePersistor implements CookiePersistor {

        @Override
        public List<Cookie> loadAll() {
            return Collections.emptyList();
        }

        @Override
        public void saveAll(Collection<Cookie> cookies) {}

        @Override
        public void removeAll(Collection<Cookie> cookies) {}

        @Override
        public void clear() {}
    }
}
