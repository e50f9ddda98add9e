/*
 * Base application hook whose onCreate does nothing. Subclasses can call initDebug to set debug
 * mode and the log mode from manifest metadata before initialising LogHelper.
 */
package com.lanrato.riversdk.core.api;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.core.controler.DebugController;

import java.io.File;

public class BaseApplication {

    public void onCreate(Context context){
    }

    protected void initDebug(Context context , String tag) {
        boolean isDebug = ManifestUtil.getMetaData(context, "RiverSDK.DebugMode", false);
        DebugController.setDebug(isDebug);
        int logModeTemp = ManifestUtil.getMetaData(context, "RiverSDK.LogMode", -1);
        int logMode = -1;
        // -1 means the manifest sets no LogMode. A debug build then uses mode 1. A release build
        // also uses mode 1 when log.txt exists in the external cache directory, and otherwise uses
        // mode 2.
        if (logModeTemp == -1) {
            logMode = 1;
            int defaultMode = isDebug ? 1 : 2;
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                // 缓存目录下存在 log.txt 时固定使用模式 1
                String filePath = cacheDir.getAbsolutePath() + File.separator + "log.txt";
                File filePathTemp = new File(filePath);
                if (!filePathTemp.exists()) {
                    logMode = defaultMode;
                }
            } else {
                logMode = defaultMode;
            }
        } else {
            logMode = logModeTemp;
        }
        LogHelper.init(context, tag, logMode);
    }

}
