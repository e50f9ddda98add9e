/*
 * Holds per-platform credentials that the component layer reads before it lets a platform's
 * handler be used. Two static maps are filled at class load: APPID_CONFIGS for login and social
 * platforms, and APIKEY_CONFIGS for store platforms, each holding one mutable config object per
 * Platform. The static set methods look up that object, cast it to its concrete class and write
 * its fields in place, so any holder of the config sees the change. What counts as configured
 * depends on the class: app-id configs rely on an explicit flag, while API-key configs rely on a
 * non-empty apiKey.
 */
package com.lanrato.riversdk.component.core.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 接入第三方的信息。只需修改这里的信息就可以修改第三方的配置。
 */
public class PlatformInfo {


    /**
     * 需要AppId的平台的接入说明。
     */
    public static Map<Platform, PlatformConfig> APPID_CONFIGS = new HashMap<Platform, PlatformConfig>();

    static {
        // At load these are the app-id entries. ONESTORE, AMAZON, SAMSUNG, THIRD_PARTY and NULL
        // have none here, so a get for them returns null.
        APPID_CONFIGS.put(Platform.FACEBOOK, new APPIDPlatformConfig(Platform.FACEBOOK));
        APPID_CONFIGS.put(Platform.TWITTER, new APPIDPlatformConfig(Platform.TWITTER));
        APPID_CONFIGS.put(Platform.LINE, new APPIDPlatformConfig(Platform.LINE));
        APPID_CONFIGS.put(Platform.KAKAO, new APPIDPlatformConfig(Platform.KAKAO));
        APPID_CONFIGS.put(Platform.NAVER, new APPIDPlatformConfig(Platform.NAVER));
        APPID_CONFIGS.put(Platform.GOOGLEPLAY, new APPIDPlatformConfig(Platform.GOOGLEPLAY));
        APPID_CONFIGS.put(Platform.DMM, new APPIDPlatformConfig(Platform.DMM));
        APPID_CONFIGS.put(Platform.HUAWEI, new APPIDPlatformConfig(Platform.HUAWEI));
        APPID_CONFIGS.put(Platform.VK, new APPIDPlatformConfig(Platform.VK));
        APPID_CONFIGS.put(Platform.GOOGLE_PLAY_GAME, new APPIDPlatformConfig(Platform.GOOGLE_PLAY_GAME));
    }

    /**
     * 需要ApiKey的平台的接入说明。
     */
    public static Map<Platform, PlatformConfig> APIKEY_CONFIGS = new HashMap<Platform, PlatformConfig>();

    static {

        // Each entry starts unconfigured because apiKey is null. GOOGLEPLAY, HUAWEI and DMM also
        // have separate objects in the app-id map, so setting up login does not set up purchase.
        APIKEY_CONFIGS.put(Platform.GOOGLEPLAY, new ApiKeyPlatformConfig(Platform.GOOGLEPLAY));
        APIKEY_CONFIGS.put(Platform.ONESTORE, new ApiKeyPlatformConfig(Platform.ONESTORE));
        APIKEY_CONFIGS.put(Platform.AMAZON, new ApiKeyPlatformConfig(Platform.AMAZON));
        APIKEY_CONFIGS.put(Platform.HUAWEI, new ApiKeyPlatformConfig(Platform.HUAWEI));
        APIKEY_CONFIGS.put(Platform.DMM, new ApiKeyPlatformConfig(Platform.DMM));
        APIKEY_CONFIGS.put(Platform.SAMSUNG, new ApiKeyPlatformConfig(Platform.SAMSUNG));
    }


    /**
     * 第三方平台名称
     * <p>
     * publishPlatform ： 此平台的发布名称，getPlatByPublishPlatName按它查找对应的平台。
     */
    public enum Platform {
        /**
         * Each constant's string is the name getPlatByPublishPlatName matches, using exact case.
         * For example, "googlePlay" matches GOOGLEPLAY but "googleplay" matches nothing.
         */
        FACEBOOK("facebook"), TWITTER("twitter"), LINE("line"),
        KAKAO("kakao"), NAVER("naver"), GOOGLEPLAY("googlePlay"),
        ONESTORE("oneStore"), THIRD_PARTY("thirdParty"), HUAWEI("huawei"),
        DMM("dmm"), VK("vk"), AMAZON("amazon"), SAMSUNG("samsung"),
        /**
         * NULL is the sentinel returned in place of Java null for a blank or unknown name. It has
         * no entry in either config map, so checks on it fail.
         */
        GOOGLE_PLAY_GAME("googlePlayGame"), NULL("null");

        final String publishPlatform;

        Platform(String publishPlatform) {
            this.publishPlatform = publishPlatform;
        }

        public String publishPlatform() {
            return this.publishPlatform;
        }

        /**
         * Scans every constant in declaration order and returns the first exact match. For
         * example, "oneStore" gives ONESTORE, while "OneStore" gives NULL. A null name returns
         * NULL at the first check.
         */
        public static Platform getPlatByPublishPlatName(String publishPlatform) {
            if (StringVerifyUtil.isEmpty(publishPlatform)) {
                return Platform.NULL;
            }
            for (Platform plat : Platform.values()) {
                if (plat.publishPlatform.equals(publishPlatform)) {
                    return plat;
                }
            }
            return Platform.NULL;
        }
    }

    /**
     * DMM needs both entries set: the flag on the app-id entry for auth, and a fixed non-empty
     * apiKey so the purchase entry reports configured.
     */
    public static void setDMM() {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.DMM);
        appIDPlatformConfig.isConfigured = true;
        ApiKeyPlatformConfig apiKeyPlatformConfig = (ApiKeyPlatformConfig) APIKEY_CONFIGS.get(Platform.DMM);
        apiKeyPlatformConfig.apiKey = "DMM";
    }

    /**
     * The Naver values are kept under the generic field names: cafeId as appId, clientId as
     * appKey, clientSecret as appSecret and appName as ext.
     */
    public static void setNaver(String cafeId, String clientId, String clientSecret, String appName) {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.NAVER);
        appIDPlatformConfig.appId = cafeId;
        appIDPlatformConfig.appKey = clientId;
        appIDPlatformConfig.appSecret = clientSecret;
        appIDPlatformConfig.ext = appName;
        appIDPlatformConfig.isConfigured = true;
    }

    /**
     * Only the login entry is set here; setGooglePlayStore sets the purchase entry. The
     * orientation is stored as text in ext, so 1 becomes "1".
     */
    public static void setGoogleLogin(String clientId, int screenOrientation) {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.GOOGLEPLAY);
        appIDPlatformConfig.appId = clientId;
        appIDPlatformConfig.ext = String.valueOf(screenOrientation);
        appIDPlatformConfig.isConfigured = true;
    }

    /**
     * Raises the flag on the HUAWEI app-id entry only. The HUAWEI purchase entry still needs
     * setHuaweiStore.
     */
    public static void setHuawei(String appId) {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.HUAWEI);
        appIDPlatformConfig.isConfigured = true;
    }

    /**
     * Marks LINE configured without touching appId. The overload below also stores the channel id.
     */
    public static void setLine() {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.LINE);
        appIDPlatformConfig.isConfigured = true;
    }

    public static void setLine(String channelId) {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.LINE);
        appIDPlatformConfig.appId = channelId;
        appIDPlatformConfig.isConfigured = true;
    }

    /**
     * The consumer pair goes into appKey and appSecret, and appId is left unset.
     */
    public static void setTwitter(String consumerKey, String consumerSecret, boolean isDebug) {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.TWITTER);
        appIDPlatformConfig.appKey = consumerKey;
        appIDPlatformConfig.appSecret = consumerSecret;
        appIDPlatformConfig.isDebug = isDebug;
        appIDPlatformConfig.isConfigured = true;
    }

    public static void setVK(int appId) {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.VK);
        appIDPlatformConfig.isConfigured = true;
    }

    /**
     * The fixed non-empty apiKey is what makes the SAMSUNG entry report configured. The sandbox
     * flag is read back through isDebug.
     */
    public static void setSamsungStore(boolean isSandBoxMode) {
        ApiKeyPlatformConfig apiKeyPlatformConfig = (ApiKeyPlatformConfig) APIKEY_CONFIGS.get(Platform.SAMSUNG);
        apiKeyPlatformConfig.apiKey = "SAMSUNG";
        apiKeyPlatformConfig.isDebug = isSandBoxMode;
    }

    /**
     * Both values are fixed strings. The apiKey alone is enough to mark AMAZON configured.
     */
    public static void setAmazonStore() {
        ApiKeyPlatformConfig apiKeyPlatformConfig = (ApiKeyPlatformConfig) APIKEY_CONFIGS.get(Platform.AMAZON);
        apiKeyPlatformConfig.appId = "amazonAPPID";
        apiKeyPlatformConfig.apiKey = "amazonAPIKEY";
    }

    /**
     * No flag is involved: isConfigured is computed from apiKey on every call, so a later call
     * with another key changes the result at once.
     */
    public static void setGooglePlayStore(String apiKey) {
        ApiKeyPlatformConfig apiKeyPlatformConfig = (ApiKeyPlatformConfig) APIKEY_CONFIGS.get(Platform.GOOGLEPLAY);
        apiKeyPlatformConfig.apiKey = apiKey;
    }

    public static void setHuaweiStore(String hwPayKey) {
        ApiKeyPlatformConfig apiKeyPlatformConfig = (ApiKeyPlatformConfig) APIKEY_CONFIGS.get(Platform.HUAWEI);
        apiKeyPlatformConfig.apiKey = hwPayKey;
    }

    /**
     * Both values are stored, but only apiKey affects whether ONESTORE reports configured.
     */
    public static void setOneStore(String appId, String apiKey) {
        ApiKeyPlatformConfig apiKeyPlatformConfig = (ApiKeyPlatformConfig) APIKEY_CONFIGS.get(Platform.ONESTORE);
        apiKeyPlatformConfig.appId = appId;
        apiKeyPlatformConfig.apiKey = apiKey;
    }

    /**
     * The web OAuth id becomes appId on the GOOGLE_PLAY_GAME entry, which the auth route map sends
     * to "/pgs/auth".
     */
    public static void setPGS(String webOauthId) {
        APPIDPlatformConfig appid = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.GOOGLE_PLAY_GAME);
        appid.appId = webOauthId;
        appid.isConfigured = true;
    }

    public static void setKakao() {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.KAKAO);
        appIDPlatformConfig.isConfigured = true;
    }

    /**
     * ext is derived by prefixing "fb" to the id. For example, appId "12345" gives ext "fb12345".
     */
    public static void setFacebook(String appId) {
        APPIDPlatformConfig appIDPlatformConfig = (APPIDPlatformConfig) APPID_CONFIGS.get(Platform.FACEBOOK);
        appIDPlatformConfig.appId = appId;
        appIDPlatformConfig.ext = "fb" + appId;
        appIDPlatformConfig.isConfigured = true;
    }


    /**
     * Config for login and social platforms. isConfigured is a plain field that stays false until
     * a set method raises it, whatever the other fields hold.
     */
    public static class APPIDPlatformConfig extends PlatformConfig {
        public Platform platform;
        public String appId = null;
        public String appKey = null;
        public String appSecret = null;
        public String ext;
        public boolean isDebug = false;
        public boolean isConfigured;

        public APPIDPlatformConfig(Platform platform) {
            this.platform = platform;
        }

        @Override
        public boolean isConfigured() {
            return isConfigured;
        }

        @Override
        public boolean isDebug() {
            return isDebug;
        }

        @Override
        public String getAppId() {
            return appId;
        }

        @Override
        public String getAppKey() {
            return appKey;
        }

        /**
         * Not declared on PlatformConfig, so a caller must hold this concrete type to read the
         * secret.
         */
        public String getAppSecret() {
            return appSecret;
        }

        @Override
        public String getExt() {
            return ext;
        }

        @Override
        public Platform getName() {
            return platform;
        }

        public void setDebug(boolean debug) {
            isDebug = debug;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        @Override
        public String toString() {
            return "APPIDPlatformConfig{" +
                    "appId='" + appId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", appSecret='" + appSecret + '\'' +
                    ", ext='" + ext + '\'' +
                    ", isConfigured='" + isConfigured + '\'' +
                    ", platform=" + platform +
                    '}';
        }
    }

    /**
     * Config for store platforms. clientId is kept here, but isConfigured never consults it.
     */
    public static class ApiKeyPlatformConfig extends PlatformConfig {
        public String appId = null;
        public String clientId = null;
        public String apiKey = null;
        public Platform platform;
        public boolean isDebug = false;


        public ApiKeyPlatformConfig(Platform platform) {
            this.platform = platform;
        }

        @Override
        public boolean isConfigured() {
            // Evaluated on every call from the current apiKey, with no cached flag.
            return StringVerifyUtil.isNotEmpty(apiKey);
        }

        @Override
        public boolean isDebug() {
            return isDebug;
        }

        @Override
        public String getAppId() {
            return this.appId;
        }

        /**
         * @return the clientId
         */
        public String getClientId() {
            return clientId;
        }

        /**
         * @param clientId the clientId to set
         */
        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        /**
         * @param appId the appId to set
         */
        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * @param isDebug the isDebug to set
         */
        public void setDebug(boolean isDebug) {
            this.isDebug = isDebug;
        }

        @Override
        public Platform getName() {
            return platform;
        }

        @Override
        public String getApiKey() {
            return apiKey;
        }

        /**
         * @param apiKey the apiKey to set
         */
        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        @Override
        public String toString() {
            return "[ApiKeyPlatformConfig apiKey=" + this.apiKey + " appId=" + this.appId + " clientId=" + this.clientId + " platform=" + this.platform + "]";
        }
    }


    /**
     * ConfigHelper reads entries through this base type. The defaults return false or null, so
     * each subclass overrides only what it has. For example, ApiKeyPlatformConfig inherits null
     * from getAppKey and getExt, and APPIDPlatformConfig inherits null from getApiKey.
     */
    public static abstract class PlatformConfig {
        public boolean isDebug() {
            return false;
        }

        public String getAppId() {
            return null;
        }

        public String getAppKey() {
            return null;
        }

        public String getApiKey() {
            return null;
        }

        public String getExt() {
            return null;
        }

        /**
         * Both subclasses return the platform passed to their constructor.
         */
        public abstract Platform getName();

        public abstract boolean isConfigured();
    }


}
