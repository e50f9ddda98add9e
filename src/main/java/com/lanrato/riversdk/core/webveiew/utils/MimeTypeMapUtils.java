/*
 * Derives a lowercase file extension from a URL and turns it into a MIME type through Android's
 * MimeTypeMap, with "js" fixed to application/javascript.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypeMapUtils {

    public static String getFileExtensionFromUrl(String url) {
        url = url.toLowerCase();
        if (!TextUtils.isEmpty(url)) {
            int fragment = url.lastIndexOf('#');
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }

        return "";
    }

    public static String  getMimeTypeFromExtension(String extension) {
        if ("js".equals(extension)) {
            return "application/javascript";
        }
       // MimeTypeMap returns null for an unknown extension, and callers receive that null.
       return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getMimeTypeFromUrl(String url) {
        if ("js".equals(getFileExtensionFromUrl(url))) {
            return "application/javascript";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtensionFromUrl(url));
    }
}
