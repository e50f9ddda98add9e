/*
 * Serves web resources bundled in the app's assets: a URL's path (host and query dropped) is looked
 * up under the configured asset directory, e.g. https://host/faq/app.js -> <dir>/faq/app.js.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class AssetsHelper {

    private static volatile AssetsHelper instance;
    private Context mContext;
    private String mDir = "";

    private AssetsHelper() {
    }

    public static AssetsHelper getInstance() {
        if (instance == null) {
            synchronized (AssetsHelper.class) {
                if (instance == null) {
                    instance = new AssetsHelper();
                }
            }
        }
        return instance;
    }

    public AssetsHelper init(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    public AssetsHelper setDir(String dir) {
        mDir = dir == null ? "" : dir;
        return this;
    }

    /**
     * @return the asset's stream, or null when there is no such asset
     */
    public InputStream getResByUrl(String url) {
        if (mContext == null || TextUtils.isEmpty(url)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String assetPath = TextUtils.isEmpty(mDir) ? path : mDir + "/" + path;
        try {
            return mContext.getAssets().open(assetPath);
        } catch (IOException e) {
            return null;
        }
    }
}
