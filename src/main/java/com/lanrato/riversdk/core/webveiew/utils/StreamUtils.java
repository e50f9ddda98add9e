/*
 * Opens the local file of a cache entry.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * @return a stream over the entry's file, or null when the entry or its file is missing
     */
    public static InputStream getInputStream(CacheEntry cacheEntry) {
        if (cacheEntry == null || cacheEntry.getFilePath() == null || cacheEntry.getFileName() == null) {
            return null;
        }
        File file = new File(cacheEntry.getFilePath(), cacheEntry.getFileName());
        if (!file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }
}
