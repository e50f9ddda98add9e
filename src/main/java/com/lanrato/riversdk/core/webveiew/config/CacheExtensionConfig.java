/*
 * File extensions the web resource cache works with: static resources that may be cached, and media
 * (audio / video), which is never cached. Extensions are compared without dot and case.
 */
package com.lanrato.riversdk.core.webveiew.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {

    private static final Set<String> STATIC = new HashSet<>(Arrays.asList(
            "html", "htm", "js", "css", "json", "txt", "xml",
            "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "ttf", "otf", "woff", "woff2", "eot"));

    private static final Set<String> MEDIA = new HashSet<>(Arrays.asList(
            "mp4", "mp3", "ogg", "wav", "avi", "mov", "wmv", "flv", "m3u8", "ts", "webm", "3gp", "aac", "m4a"));

    private static String normalize(String extension) {
        if (extension == null) {
            return "";
        }
        String ext = extension.trim().toLowerCase(Locale.ROOT);
        return ext.startsWith(".") ? ext.substring(1) : ext;
    }

    public boolean canCache(String extension) {
        return STATIC.contains(normalize(extension));
    }

    public boolean isMedia(String extension) {
        return MEDIA.contains(normalize(extension));
    }
}
