/*
 * Store of cached web resources: save a server resource list, look a URL up, update one entry, clear.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

public abstract class CacheManager {

    public abstract void saveAllResources(Context context, CacheEntryData cacheEntryData);

    public abstract CacheEntry getResource(Context context, String url);

    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    public abstract void clearAll(Context context);
}
