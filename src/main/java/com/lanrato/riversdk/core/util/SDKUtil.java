/*
 * Maps the SDK's integer language codes to Locale objects and applies a chosen locale to a
 * Context's Resources and to the process-wide default Locale (plus the default LocaleList on API
 * 24+). attachBaseContext and configActivityLocale read the app's code from UserInformation,
 * resolve it through getSysLocale, and then call configSDKLocale. Codes that are not in the table
 * fall back to the device's system locale. configAppLanguage works in the other direction: it
 * turns a locale string into a short language tag and stores it in UserInformation. The table is
 * filled once when the class loads and is only read after that.
 */
package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.Locale;

public class SDKUtil {

    public static final String TAG = "SDKUtil";

    /**
     * Keys are the SDK language codes 1 to 19, and each one resolves to exactly one Locale;
     * getSysLocale and isSupportLanguage read only this table.
     */
    private static final SparseArray<Locale> localeMap = new SparseArray<>(18);

    static {
        //简体中文
        localeMap.put(1, Locale.SIMPLIFIED_CHINESE);
        //美式英语
        localeMap.put(2, Locale.US);
        //繁体中文
        localeMap.put(3, Locale.TRADITIONAL_CHINESE);
        //越南
        localeMap.put(4, new Locale("vi", "VN"));
        //泰国
        localeMap.put(5, new Locale("th", "TH"));
        //韩国
        localeMap.put(6, Locale.KOREA);
        //土耳其
        localeMap.put(7, new Locale("tr", "TR"));
        //日本
        localeMap.put(8, Locale.JAPAN);
        //法国
        localeMap.put(9, Locale.FRANCE);
        //德国
        localeMap.put(10, Locale.GERMANY);
        //葡萄牙
        localeMap.put(11, new Locale("pt", "PT"));
        //西班牙
        localeMap.put(12, new Locale("es", "ES"));
        //俄罗斯
        localeMap.put(13, new Locale("ru", "RU"));
        //意大利
        localeMap.put(14, new Locale("it", "IT"));
        //沙特
        localeMap.put(15, new Locale("ar", "SA"));
        //印尼
        localeMap.put(16, new Locale("in", "ID"));
        //马来西亚
        localeMap.put(17, new Locale("ms", "MY"));
        //荷兰
        localeMap.put(18, new Locale("nl", "NL"));
        //波兰
        localeMap.put(19, new Locale("pl", "PL"));
    }

    /**
     * 按当前SDK语言配置Context，并返回配置后的Context
     */
    public static Context attachBaseContext(Context base) {
        // On API 24 and later the returned Context is a new configuration context rather than
        // base, so the caller must use the return value for the locale to take effect there.
        Locale locale = getSysLocale(UserInformation.getInstance().getAppLocale());
        return configSDKLocale(base, locale);
    }

    /**
     * 在Activity中配置好语言
     * @param context
     */
    public static void configActivityLocale(Context context) {
        // The returned Context is discarded, so the effect here comes only from the shared
        // Resources update and the global default locale set inside configSDKLocale.
        Locale locale = getSysLocale(UserInformation.getInstance().getAppLocale());
        configSDKLocale(context, locale);
    }

    /**
     * 配置语言
     *
     * @param language： "tw","zh",...
     * @param locale：   "en_US","zh_CN","zh_TW","zh_HK"
     */
    public static void configAppLanguage(String language, String locale) {
        LogHelper.i(TAG, "configAppLanguage language:" + language + " locale:" + locale);
        // A null or empty locale leaves the stored language unchanged, and in that case the
        // language argument is ignored too.
        if (StringVerifyUtil.isNotEmpty(locale)) {
            // The tests are case-sensitive substring checks and the first match wins. For example,
            // "zh_HK" gives "tw", "en_US" gives "en" and "ja_JP" gives "jp", while "zh_tw" matches
            // nothing and stores the language argument instead.
            if (locale.contains("zh") && locale.contains("TW")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("HK")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("MO")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("en")) {
                UserInformation.getInstance().setAppLanguage("en");
            } else if (locale.contains("th")) {
                UserInformation.getInstance().setAppLanguage("th");
            } else if (locale.contains("vi")) {
                UserInformation.getInstance().setAppLanguage("vi");
            } else if (locale.contains("zh") && locale.contains("CN")) {
                UserInformation.getInstance().setAppLanguage("zh");
            } else if (locale.contains("ja") && locale.contains("JP")) {
                UserInformation.getInstance().setAppLanguage("jp");
            } else {
                UserInformation.getInstance().setAppLanguage(language);
            }
        }
    }

    /**
     * Context配置语言Locale
     *
     * @param context
     * @param locale
     * @return
     */
    public static Context configSDKLocale(Context context, Locale locale) {
        // locale must be non-null here because toString is called on it before anything else.
        LogHelper.i(TAG, "configSDKLocale locale:" + locale.toString());
        Resources resources = context.getResources();
        // The current configuration is copied so that orientation, density, font scale and the
        // other fields survive and only the locale changes on the copy.
        Configuration configuration = new Configuration();
        configuration.setTo(resources.getConfiguration());

        // This changes the JVM-wide default Locale, which every later locale-sensitive formatting
        // in the process will use.
        Locale.setDefault(locale);
        // On API 24 and later the locale goes in as a single-entry LocaleList, which also becomes
        // the default list. The new context carries the configuration, and updateConfiguration
        // also pushes it into the existing Resources so that contexts already holding them see the
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            Context configurationContext = context.createConfigurationContext(configuration);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return configurationContext;
        } else {
            // Before API 24 only the shared Resources object is updated, so the same context is
            // returned.
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context;
        }
    }

    /**
     * Resolves a code to a Locale: for example, 8 gives Locale.JAPAN, while 0 or 20 are missing
     * from the table and give the device's system locale.
     */
    public static Locale getSysLocale(int sdkLocale) {
        LogHelper.i(TAG, "getSysLocale sdkLocale:" + sdkLocale);
        if (isSupportLanguage(sdkLocale)) {
            return localeMap.get(sdkLocale);
        } else {
            LogHelper.i(TAG, "getSysLocale[" + sdkLocale + "] not found in prepared map!!");
            return DevicesUtil.getSystemLocale();
        }
    }

    public static boolean isSupportLanguage(int sdkLocale) {
        // indexOfKey returns a negative index when the key is absent.
        return localeMap.indexOfKey(sdkLocale) >= 0;
    }

    /**
     * Context配置语言Locale
     *
     * @param context
     * @param sdkLocale
     * @return
     */
    public static Configuration configSDKLocale(Context context, int sdkLocale) {
        // Unlike the Locale overload, this one returns the Configuration, and on API 24 and later
        // the configuration context it creates is thrown away, so callers depend on the Resources
        // update below.
        LogHelper.i(TAG, "configSDKLocale sdkLocale:" + sdkLocale);
        Locale locale = getSysLocale(sdkLocale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration();
        configuration.setTo(resources.getConfiguration());
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(locale);
        }
        // Runs on both branches, so the live Resources always receive the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return configuration;
    }

    public static void uploadADParams(final Context context,
                                      final String platform_id) {
    }
}
