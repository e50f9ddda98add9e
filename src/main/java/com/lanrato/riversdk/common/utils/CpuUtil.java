/*
 * CPU facts read from /proc/cpuinfo and Build.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads CPU details. getCPUInfo parses /proc/cpuinfo into a map, and getCpuName picks a name from
 * that map, falling back to Build.HARDWARE. The core count comes from DevicesUtil, and the ABI is
 * the first supported one listed in Build.
 */
public class CpuUtil {

    /**
     * The key: value lines of /proc/cpuinfo (later processors overwrite earlier ones).
     */
    public static Map<String, String> getCPUInfo() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf(':');
                // index > 0 skips lines without a colon and lines whose key would be empty. For
                // example, "processor : 0" gives key "processor" and value "0".
                if (index > 0) {
                    map.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
        } catch (Exception e) {
            // not readable
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // If the file can't be opened or a read fails, the map holds whatever was parsed up to
        // that point, possibly nothing.
        return map;
    }

    public static String getCpuName() {
        Map<String, String> info = getCPUInfo();
        // Hardware is tried first, then model name. An empty value counts as found; only a missing
        // key moves on to the next source.
        String name = info.get("Hardware");
        if (name == null) {
            name = info.get("model name");
        }
        if (name == null) {
            name = Build.HARDWARE;
        }
        return name;
    }

    public static int getCpuCores() {
        return DevicesUtil.refreshBestGuessNumberOfCPUCores();
    }

    public static String getCpuAbi() {
        // The first entry is the preferred ABI, and a null or empty array gives empty text.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return "";
    }
}
