/*
 * Cache of web resources keyed by URL; T is what a save hands back (e.g. the stored File).
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;

public interface UrlCache<T> {
    void clearAll();

    CacheEntry get(String url);

    boolean remove(String url);

    void save(Context context, CacheEntry resource, ResultCallback<T> callback);
}
