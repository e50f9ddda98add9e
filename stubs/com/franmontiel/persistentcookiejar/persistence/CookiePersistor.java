// Stand-in for PersistentCookieJar: not the real library; a small working replacement. Where a
// PersistentCookieJar keeps its persistent cookies between runs (the caller supplies its own).
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
