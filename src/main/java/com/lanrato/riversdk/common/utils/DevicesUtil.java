/*
 * Facts about the device, its system settings and its hardware, read from the platform APIs.
 * Values that can't be read come back as empty text (or -1 / false).
 */
package com.lanrato.riversdk.common.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Collects device facts for reporting, read from Build, Locale, TimeZone, system services,
 * settings, sticky broadcasts, reflection and sysfs. The methods keep no state and don't depend on
 * each other. Most wrap their platform call in a try/catch and return a fixed fallback (empty
 * text, "-1", 0, -1 or false) instead of throwing. CpuUtil takes its core count from here.
 */
public class DevicesUtil {

    /**
     * The scheme UUID that getMediaDrmId passes to the MediaDrm constructor.
     */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The platform the SDK reports itself on.
     */
    public static String getDeviceType() {
        // A fixed value, not read from the device.
        return "android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        // These read the process default Locale, which an app can change with Locale.setDefault.
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static Locale getSystemLocale() {
        return Locale.getDefault();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        // Any exception and a null setting both give empty text, so callers never receive null.
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Apps can no longer read the IMEI; the Android ID stands in for it.
     */
    public static String getDeviceId(Context context) {
        return getAndroidID(context);
    }

    /**
     * Battery level in percent as text, or "-1" when unknown.
     */
    public static String getBatteryStatus(Context context) {
        try {
            // Registering a null receiver for this sticky broadcast returns its last Intent
            // without subscribing, so there is nothing to unregister.
            Intent intent = context.getApplicationContext()
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return "-1";
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // A missing extra comes back as -1, and a scale of 0 would divide by zero, so both
            // cases give "-1".
            if (level < 0 || scale <= 0) {
                return "-1";
            }
            // Scales the level to percent with integer division. For example, level 45 on scale 50
            // gives 45 * 100 / 50 = 90.
            return String.valueOf(level * 100 / scale);
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * Design capacity in mAh from the platform's power profile, or 0 when unknown.
     */
    @SuppressLint("PrivateApi")
    public static double getBatteryCapacity(Context context) {
        try {
            // PowerProfile is a hidden platform class reached by reflection. Catching Throwable
            // covers a missing class or method as well as a null result failing to unbox, and all
            // of these give 0.
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            return (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Total RAM in bytes as text.
     */
    public static String getTotalMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // totalMem is in bytes. Any failure, including a null ActivityManager, gives empty
            // text.
            return String.valueOf(info.totalMem);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The GLES version the device supports, as major * 0x10000 + minor (e.g. 0x30002 for 3.2).
     */
    public static int getOpenGlVersion(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            return info.reqGlEsVersion;
        } catch (Exception e) {
            // -1 marks failure and is kept apart from a real packed version.
            return -1;
        }
    }

    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device without telephony gives a null manager and thus empty text.
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The names of the device's sensors, separated by commas.
     */
    public static String getSensorInfo(Context context) {
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Names are joined as they are: two sensors named A and B give "A,B", and no sensors
            // give empty text.
            List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
            StringBuilder builder = new StringBuilder();
            for (Sensor sensor : sensors) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(sensor.getName());
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWebViewVersion(Context context) {
        try {
            // getCurrentWebViewPackage exists only from API 26, so earlier versions get empty
            // text. Catching Throwable also covers a WebView package that can't be loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo info = android.webkit.WebView.getCurrentWebViewPackage();
                return info == null ? "" : info.versionName;
            }
        } catch (Throwable e) {
            // no WebView
        }
        return "";
    }

    public static String getGMSVersion(Context context) {
        return PackageUtil.getGooglePlayServicesVersion(context);
    }

    public static String getUserAgent(Context context) {
        try {
            // getDefaultUserAgent can throw when WebView can't be loaded. The Java networking
            // property http.agent then stands in.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            String agent = System.getProperty("http.agent");
            return agent == null ? "" : agent;
        }
    }

    /**
     * The Widevine device id as hex, or empty when the DRM is not there.
     */
    public static String getMediaDrmId() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder builder = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so n bytes give 2n characters. A
            // negative byte prints as its low eight bits, e.g. -1 as "ff".
            for (byte b : id) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Throwable e) {
            return "";
        } finally {
            // The session is freed on every path: close replaces release from API 28. A failure
            // while freeing is swallowed so it can't replace the returned value.
            if (drm != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        drm.close();
                    } else {
                        drm.release();
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    public static boolean isAdbEnabled(Context context) {
        try {
            // Reads 1 when USB debugging is on. The default 0 covers a missing setting.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDebugging(Context context) {
        // Only tells whether a debugger is attached at this moment.
        return Debug.isDebuggerConnected();
    }

    public static boolean isUsbConnecting(Context context) {
        try {
            // Uses the same null-receiver lookup to read the last USB_STATE broadcast, if any. Its
            // "connected" extra is read, with false when it is absent.
            Intent intent = context.getApplicationContext()
                    .registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
            return intent != null && intent.getBooleanExtra("connected", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "pad" when the screen is large or larger, otherwise "phone".
     */
    public static String getPhoneOrPad(Context context) {
        // The masked size bits are ordered, so XLARGE, which is above LARGE, also counts as "pad".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /**
     * Counts the cpuN entries under /sys/devices/system/cpu, falling back to the runtime's count.
     */
    public static int refreshBestGuessNumberOfCPUCores() {
        try {
            // The regex keeps cpu0, cpu1 and so on, and skips entries such as cpufreq or cpuidle.
            // A folder with cpu0 to cpu7 gives 8.
            File[] files = new File("/sys/devices/system/cpu/").listFiles();
            int count = 0;
            if (files != null) {
                for (File file : files) {
                    if (file.getName().matches("cpu[0-9]+")) {
                        count++;
                    }
                }
            }
            if (count > 0) {
                return count;
            }
        } catch (Exception e) {
            // fall back below
        }
        // Used when the folder can't be listed or holds no match. The max with 1 keeps the result
        // at least 1.
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }
}
