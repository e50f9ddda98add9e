/*
 * Static resource list the server sends for web caching: the pages (htmls), the resources (lists),
 * the list version, and whether preloading is on (preload == 1).
 */
package com.lanrato.riversdk.core.webveiew.model;

import java.util.ArrayList;
import java.util.List;

public class CacheEntryData {
    private List<String> htmls = new ArrayList<>();
    private List<CacheEntry> lists = new ArrayList<>();
    private int version;
    private int preload;

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }

    public int getVersion() {
        return version;
    }

    public int getPreload() {
        return preload;
    }
}
