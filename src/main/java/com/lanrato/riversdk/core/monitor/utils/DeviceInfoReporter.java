/*
 * Collects one snapshot of device hardware and software properties into a map and tracks it as
 * device_info under custom_sdk_statistics. The constants are the keys of that map. All the work
 * happens in a single static call. Any exception from a probe is caught and printed, so on failure
 * no device info is sent at all.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.CpuUtil;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoReporter {
    public static final String TAG = "DeviceInfoReporter";

    // 屏幕刷新率
    public final static String REFRESH_RATE = "refreshSize";
    public final static String CPU_NAME = "cpuName";
    public final static String CPU_ABI = "cpuAbi";
    public final static String CPU_CORE = "cpuCore";
    public final static String DPI = "dpi";
    public final static String BATTERY_CAPACITY = "batteryCapacity";
    public final static String AVAILABLE_STORAGE = "availableStorage";
    public final static String RAM_SIZE = "ramSize";
    public final static String OPEN_GL = "openGL";
    public final static String WEBVIEW_VERSION = "webviewVersion";
    public final static String MANUFACTURER = "manufacturer";
    public final static String TOTAL_STORAGE = "totalStorage";

    /**
     * All probes run before the map is built, so a failure in any of them drops the whole event
     * rather than a single key.
     */
    public static void trackDeviceInfo(Context context) {
        try {
            int openGl = DevicesUtil.getOpenGlVersion(context);
            String webView = DevicesUtil.getWebViewVersion(context);
            String manufacturer = DevicesUtil.getManufacturer();
            int dpi = DisPlayUtil.getScreenDensityDpi();

            // Both storage figures are for external storage, turned into human-readable strings by
            // FileUtil.readableFileSize.
            String availableStorage = FileUtil.readableFileSize(FileUtil.getExternalAvailableSize());
            String totalStorage = FileUtil.readableFileSize(FileUtil.getExternalTotalSize());
            String cpuAbi = CpuUtil.getCpuAbi();
            int cpuCore = CpuUtil.getCpuCores();
            double batteryCapacity = DevicesUtil.getBatteryCapacity(context);
            String ramSize = DevicesUtil.getTotalMemory(context);


            Map<String, Object> data = new HashMap<>();
            data.put(OPEN_GL, openGl);
            data.put(WEBVIEW_VERSION, webView);
            data.put(MANUFACTURER, manufacturer);
            data.put(DPI, dpi);
            data.put(AVAILABLE_STORAGE, availableStorage);
            data.put(TOTAL_STORAGE, totalStorage);
            data.put(CPU_ABI, cpuAbi);
            data.put(CPU_CORE, cpuCore);
            data.put(BATTERY_CAPACITY, batteryCapacity);
            data.put(RAM_SIZE, ramSize);

            // The refresh rate needs a current Activity; when none is set the key is left out
            // instead of failing.
            if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
                data.put(REFRESH_RATE, DisPlayUtil.getScreenRefreshRate(RiverSDKApplicationProxy.getCurrentActivity()));
            }

            // Only the CPU info entry keyed exactly "Hardware" becomes the CPU name; if no such
            // entry exists, cpuName is absent from the map.
            Map<String, String> cpuMap = CpuUtil.getCPUInfo();
            for (String key : cpuMap.keySet()) {
                if ("Hardware".equals(key)) {
                    data.put(CPU_NAME, cpuMap.get(key));
                    break;
                }
            }

            // custom_sdk_statistics is one of the names that FirebaseConditionEventListener
            // excludes from condition checks.
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "device_info", data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
