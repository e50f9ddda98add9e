/*
 * Builds a map of the versions of bundled third-party SDKs, keyed by SDK name, by store name or by
 * ad platform name. Optional libraries are read by reflection from public static fields, so a
 * missing library yields an empty string instead of a crash. The store entry depends on the
 * RiverSDK.Store metadata value, and the ad entry depends on the default platform of
 * ADPlatformManager.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ad.ADPlatformManager;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SDKVersionReporter {
    public static final String FACEBOOK = "facebook";
    public static final String FIREBASE = "firebase";

    @Deprecated
    public static void trackSDKVersion() {
    }

    private static String getFacebookVersion() {
        String facebookVerSion = "";
        try {
            // Each lookup reads a public static String field via reflection; any of the caught
            // failures leaves the result as "".
            Class facebook = Class.forName("com.facebook.FacebookSdkVersion");
            Field facebookName = facebook.getField("BUILD");
            facebookVerSion = (String) facebookName.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return facebookVerSion;
    }

    private static String getFirebaseVersion() {
        return "21.0.0";
    }

    private static String getAdSDKVersion() {
        return ADPlatformManager.getInstance().getDefaultPlatform().getSDKVersion();
    }

    private static String getOneStoreVersion() {
        try {
            // Unlike getFacebookVersion, every exception is caught here, so any failure simply
            // returns "".
            Class oneStore = Class.forName("com.onestore.iap.sdk.BuildConfig");
            Field oneStoreName = oneStore.getField("VERSION_NAME");
            return (String) oneStoreName.get(null);
        } catch (Exception e) {
            return "";
        }
    }

    private static String getHWVersion() {
        try {
            Class hw = Class.forName("com.huawei.android.hms.agent.HMSAgent");
            Field hwName = hw.getField("CURVER");
            return (String) hwName.get(null);
        } catch (Exception e) {
            return "";
        }
    }

    private static String getGooglePlayBillingVersion(Context context) {
        // The billing version comes from manifest metadata and defaults to "" when the key is
        // absent.
        return ManifestUtil.getMetaData(context, "com.google.android.play.billingclient.version", "");
    }

    public static Map<String, Object> getSDKVersion() {
        // The raw store metadata string is also used as the map key below, so the entry is named
        // after whatever value the manifest holds.
        String platform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Store");
        PlatformInfo.Platform p = PlatformInfo.Platform.getPlatByPublishPlatName(platform);
        String storeV = "";
        // Only GOOGLEPLAY, ONESTORE and HUAWEI have a version lookup; any other platform keeps an
        // empty version string.
        switch (p) {
            case GOOGLEPLAY:
                storeV = getGooglePlayBillingVersion(RiverSDKApplicationProxy.getContext());
                break;
            case ONESTORE:
                storeV = getOneStoreVersion();
                break;
            case HUAWEI:
                storeV = getHWVersion();
                break;
        }

        Map<String, Object> data = new HashMap<>();
        data.put(FACEBOOK, getFacebookVersion());
        data.put(FIREBASE, getFirebaseVersion());
        data.put(platform, storeV);
        // The ad entry's key and value both come from the default platform, so the map always
        // holds exactly one ad SDK entry.
        data.put(ADPlatformManager.getInstance().getDefaultPlatform().getName(), getAdSDKVersion());

        return data;
    }

}
