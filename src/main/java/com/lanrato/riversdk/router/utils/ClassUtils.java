/*
 * Lists the classes of a package that are in the app's dex files.
 */
package com.lanrato.riversdk.router.utils;

import android.content.Context;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import dalvik.system.DexFile;

public class ClassUtils {

    /**
     * Names of the classes in the APK whose name starts with the package name; empty when the
     * APK can't be read.
     */
    @SuppressWarnings("deprecation")
    public static Set<String> getFileNameByPackageName(Context context, String packageName) {
        Set<String> classNames = new HashSet<String>();
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(context.getApplicationInfo().sourceDir);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                if (className.startsWith(packageName)) {
                    classNames.add(className);
                }
            }
        } catch (Exception e) {
            Logger.w("RiverRouter::", "getFileNameByPackageName failed: " + e.getMessage());
        } finally {
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
        return classNames;
    }
}
