/*
 * Collects device, package and SDK-version facts into one process-wide instance, and merges cloud
 * settings with local fallbacks. init must run first. It stores the application context in a
 * static field and fills most string fields. The slow checks (phone or tablet, root, emulator) and
 * the advertising ids are fetched on SDKExecutorService threads, so those fields stay empty or
 * null until the tasks finish. Most getters return the cached values; battery and network type are
 * re-read when a context is set, and gpid and the custom user id are loaded lazily from LoginDao.
 * The static sdkConfigMap and metaDataBundle hold string-resource config and manifest meta-data
 * shared by every caller.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CheckEmulator;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.ad.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.MacAddressUtil;
import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.RootUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.cloudsettings.FacebookSettings;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.cloudsettings.listenter.OnDataReceivedListener;
import com.lanrato.riversdk.core.login.dao.LoginDao;

/**
 * INFORMATION ABOUT USER DEVICES
 */

public class SDKInformation implements OnDataReceivedListener<RiverSDKSettings> {
    public static final String TAG = "SDKInformation";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference before the constructor has finished.
     */
    private volatile static SDKInformation instance = null;

    // Store any Config value
    private static final DataMap sdkConfigMap = new SDKConfigDataMap(32);

    // config class path passed in when init SDK
    private static String configClassPath = "";

    /**
     * Set only as the last step of init and cleared by clearData; reInitData checks it to decide
     * whether init must run again.
     */
    private boolean initialized = false; // whether init any data

    /**
     * Static, so init and setContext on the singleton change it for every caller; both store the
     * application context, never the Context passed in.
     */
    private static Context context;

    private String deviceType = ""; // device type: phone,pad or pc etc.
    private String deviceModel = ""; // device model number
    private String deviceId = ""; // Device id: md5 of the android id
    private String ueDeviceId = ""; // android id
    private String imei = ""; // device imei
    private String gpid = ""; // google play id
    private String gaid = ""; // google advertising id
    /**
     * Written as "1" or "0" by the background task in initAdvertisingIds; it stays empty until
     * that task has run.
     */
    private String playTrackEnabled = ""; // playTrackEnabled : 0: not enable; 1: enable.
    private String installTime = "";
    private String netType = ""; // network information.
    private String mac = ""; // mac address
    private String timeZone = ""; // time zone:
    private String ratio = ""; // screen resolution information
    private String battery = ""; // battery information
    private String language = ""; // device language
    private String country = "";
    private String osVersion = ""; // os version
    private String customUserId = ""; // custom user id : now equals uuid.
    private String advertiser = ""; // advertiser code (PTCODE)
    private String phoneBrand = ""; // pone brand
    /**
     * Volatile because the background task in initDeviceChecks writes it while getPhoneTablet may
     * read or write it on another thread.
     */
    private volatile String phoneTablet = ""; // check if the device is phone or pad.
    private String userAgent = ""; // user agent

    // SDK Package Information
    private String packageName = "";
    private String packageVersion = "";
    /**
     * These defaults are returned until init reads the version-name and version-code resources.
     */
    private String sdkVersionName = "1.0";
    private String sdkVersionCode = "1";

    /**
     * Null means not checked yet; isRoot and isEmulator compute the value themselves when the
     * background check has not written it.
     */
    private volatile Boolean rooted = null;
    private volatile Boolean emulator = null;

   //data bundle of put all app's meta-data you defined in manifest.xml
   private static final DataBundle metaDataBundle = new DataBundle();

   //for lock metaDataBundle when putBundle
   private static final Object metaDataLock = new Object();
   private final LoginDao loginDao = new LoginDao();

    static {
        // Fills the config map when the class loads; getSdkConfigMap fills it again if it is still
        // empty at that point, for example when no application or activity was available.
        SDKParamsIniter.initSDKConfig(sdkConfigMap);
    }

    private SDKInformation(){
    }

    /**
     * 检查设备是否ROOT、模拟器；并且收集手机或平板信息
     * @param context
     */
   private void initDeviceChecks(final Context context){
       // Runs off the caller's thread, so init can return before these three fields are set; the
       // getters cover that gap by computing on demand.
       SDKExecutorService.getInstance().execute(new Runnable() {
           @Override
           public void run() {
			    phoneTablet = DevicesUtil.getPhoneOrPad(context);
                rooted = RootUtil.isDeviceRooted();
                emulator = CheckEmulator.isEmulator(context);
           }
       });

   }

    /**
     * Double-checked locking: only the first callers race into the synchronized block, and the
     * second null check stops a second instance being built.
     */
    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    public void clearData() {
        // Resets only the flag and leaves every field as it is; the next reInitData call then runs
        // init, which overwrites the fields.
        initialized = false;
    }

    // Get Method
    public String getAdvertiser(){
       return advertiser;
    }

    public String getAdvertisingId(Context context){
        // For Huawei builds the chain is Huawei id, then Google id, then the custom user id. For
        // example, when both ad ids are empty this returns the stored or newly generated UUID.
        if(getPublishPlatform() == PlatformInfo.Platform.HUAWEI) {
            String advId = CommonUtils.getHuaweiAdvertisingId(context);
            if (StringVerifyUtil.isNotEmpty(advId)) {
                return advId;
            } else {
                advId = CommonUtils.getGoogleAdvertisingId(context);
                if (StringVerifyUtil.isNotEmpty(advId)) {
                    return advId;
                } else {
                    initCustomUserId(context);
                    return getCustomUserID();
                }
            }
        }else {
            // Other platforms return the Google id as it is, with no fallback, so the result may
            // be empty.
            return CommonUtils.getGoogleAdvertisingId(context);
        }
    }

    public String getAppLanguage(Context context) {
        // Precedence: the cloud setting first, then the LANGUAGE resource, and a non-zero app
        // locale from LoginDao overrides both. For example, cloud "" with resource "1" and locale
        // 3 gives "3".
        String language = SDKCloudSettingsMgr.INSTANCE.getStringSettings(context, "RIVERSDK_APP_LANGUAGE", "");
        if (StringVerifyUtil.isEmpty(language)) {
            language = ResourceUtils.getString(context, "LANGUAGE");
        }

        int appLanguageId = UserInformation.getInstance().getLoginDao().getAppLocale(context);
        if (appLanguageId != 0) {
            if (!language.equals(String.valueOf(appLanguageId))) {
                language = String.valueOf(appLanguageId);
            }
        }
        return language;
    }


    public String getBattery() {
        // When a context is set, the battery status is read fresh on every call; otherwise the
        // value captured by init is returned.
        if(context != null){
            battery = DevicesUtil.getBatteryStatus(context);
        }
        return battery;
    }

    /**
     * get context;
     * falls back to the current activity's application context.
     *
     * @return
     */
    public Context getContext() {
        // Fills the static context lazily from the current activity, so callers can get a context
        // even before init or setContext has run.
        if (context == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    public String getCountry(){
       return country;
    }

    public String getCustomUserID() {
        // Loads the persisted id on the first call with an empty value; later calls return the
        // in-memory copy.
        if (StringVerifyUtil.isEmpty(customUserId)) {
            customUserId = loginDao.getCustomUserId(getContext());
        }
        return customUserId;
    }

    public String getDeviceID() {
        return deviceId;
    }
    public String getDeviceModel() {
        return deviceModel;
    }
	public String getDeviceType(){
	   return deviceType;
	}

    public FacebookSettings getFacebookSettings(Context context) {
        FacebookSettings facebookSettings = SDKCloudSettingsMgr.INSTANCE.getFacebookSettings(context);
        // The app id and client token always come from local config and manifest meta-data,
        // overwriting whatever the cloud object carried.
        facebookSettings.setFbAppId(getSdkConfigMap().getStringData("FACEBOOK_APP_ID"));
        facebookSettings.setClientToken(getMetaDataBundle().getStringData("com.facebook.sdk.ClientToken"));
        return facebookSettings;
    }

    public String getGaid() {
        return gaid;
    }

    public String getGpid() {
        // Falls back to the value persisted through setGpid until the background task in
        // initAdvertisingIds sets it.
        if (StringVerifyUtil.isEmpty(gpid)) {
            gpid = loginDao.getGPId(getContext());
        }
        return gpid;
    }
    public String getImei(){
       return imei;
    }
	public String getInstallTime(){
		return installTime;
	}
	
	public String getLanguage(){
       return language;
    }

	public String getMac(){
       return mac;
    }

    //get all app's meta-data you defined in manifest.xml
    public DataBundle getMetaDataBundle(){
        // Lazy fill with a double check under metaDataLock. If the manifest yields no meta-data,
        // the size stays 0 and every call repeats the lookup.
        if(metaDataBundle.size() == 0){
            synchronized (metaDataLock) {
                if(metaDataBundle.size() == 0){
                    metaDataBundle.putBundle(ManifestUtil.getAllMetaData(getContext()));
                }
            }
        }
        return metaDataBundle;
    }

    public String getNetType(){
        if(context != null){
           // Re-read on every call when a context is set, so the value follows the current
           // connection.
           netType = NetUtil.getNetWorkType(context);
        }
        return netType;
    }

    public String getOsVersion(){
       return osVersion;
    }
	
	public String getPackageName(){
       return packageName;
    }
	
	public String getPackageVersion(){
       return packageVersion;
    }

	public String getPhoneBrand(){
       return phoneBrand;
    }

    public String getPhoneTablet(){
        // Computes synchronously if the background task has not written a value yet; both writers
        // store the same kind of result.
        if(StringVerifyUtil.isEmpty(phoneTablet) && getContext() !=null){
            phoneTablet = DevicesUtil.getPhoneOrPad(getContext());
        }
        return phoneTablet;
    }

    public PlatformInfo.Platform getPublishPlatform(){
        // Falls back to the Google Play name when the manifest has no RiverSDK.PublishPlatform
        // entry, and logs the choice on every call.
        String publishPlatform = getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform", PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishPlatform publishPlatform=" + publishPlatform);
        return PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
    }

    public PlatformInfo.Platform getPublishStore() {
        // Same lookup as getPublishPlatform, but using the RiverSDK.Store meta-data key.
        String store = getInstance().getMetaDataBundle().getStringData("RiverSDK.Store", PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishStore store=" + store);
        return PlatformInfo.Platform.getPlatByPublishPlatName(store);
    }

    public String getRatio(){
        return ratio;
    }

    /**
     * Built once by getRiverSDKSettings; after that it is replaced only by onDataReceived.
     */
    private volatile RiverSDKSettings cachedSettings;
    public RiverSDKSettings getRiverSDKSettings(Context context) {
        // Once it has been cached, later calls ignore the context argument and never re-read
        // SDKCloudSettingsMgr.
        if (cachedSettings != null) {
            return cachedSettings;
        }
        RiverSDKSettings riverSDKSettings = SDKCloudSettingsMgr.INSTANCE.getRiverSDKSettings(context);
        if (StringVerifyUtil.isEmpty(riverSDKSettings.getAllowCloseLoginView())) {
            // Each empty cloud field is filled from local config. Note the inverted mapping: the
            // manifest flag RiverSDK.LoginClose=true gives "0", and an absent or false flag gives
            // "1". The blocks below follow the same pattern.
            riverSDKSettings.setAllowCloseLoginView(getMetaDataBundle().getBoolData("RiverSDK.LoginClose", false) ? "0" : "1");
        }
        if (StringVerifyUtil.isEmpty(riverSDKSettings.getShowSDKLoginCloseBtn())) {
            riverSDKSettings.setShowSDKLoginCloseBtn(getMetaDataBundle().getBoolData("RiverSDK.HideLoginCloseBtn", false) ? "0" : "1");
        }
        if (StringVerifyUtil.isEmpty(riverSDKSettings.getShowSDKLogo())) {
            riverSDKSettings.setShowSDKLogo(getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false) ? "0" : "1");
        }
        if (StringVerifyUtil.isEmpty(riverSDKSettings.getShowBillingErrorDialog())) {
            riverSDKSettings.setShowBillingErrorDialog(getMetaDataBundle().getBoolData("RiverSDK.HideErrorDialog", false) ? "0" : "1");
        }
        if (StringVerifyUtil.isEmpty(riverSDKSettings.getOpenSDKUpdate())) {
            riverSDKSettings.setOpenSDKUpdate(getMetaDataBundle().getBoolData("RiverSDK.CloseUpdate", false) ? "0" : "1");
        }
        if (StringVerifyUtil.isEmpty(riverSDKSettings.getShowNotificationDialog())) {
            riverSDKSettings.setShowNotificationDialog(getMetaDataBundle().getBoolData("RiverSDK.HideNoticeDialog", false) ? "0" : "1");
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getAppLanguage())) {
            // Language, user mode and purchase mode fall back to the string-resource config map
            // rather than to the manifest.
            riverSDKSettings.setAppLanguage(getSdkConfigMap().getStringData("LANGUAGE"));
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getUserMode())) {
            riverSDKSettings.setUserMode(getSdkConfigMap().getStringData("USER_MODE", "0"));
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getBrandTLD())) {
            riverSDKSettings.setBrandTLD(getMetaDataBundle().getStringData("RiverSDK.TLD", ""));
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getBrandSLD())) {
            riverSDKSettings.setBrandSLD(getMetaDataBundle().getStringData("RiverSDK.SLD", ""));
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getPlayPointsProductIds())) {
            riverSDKSettings.setPlayPointsProductIds(ResourceUtils.getString(context, "r1_sdk_play_points_productids"));
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getGiftCardProductIds())) {
            riverSDKSettings.setGiftCardProductIds(ResourceUtils.getString(context, "r1_sdk_gift_card_productids"));
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getPreRegisterProductId())) {
            // The manifest meta-data takes priority; the gp_pre_register_product_id string
            // resource is used only when the meta-data value is empty.
            String id = getMetaDataBundle().getStringData("RiverSDK.PreRegisterId");
            if(StringVerifyUtil.isEmpty(id)) {
                id = ResourceUtils.getString(context, "gp_pre_register_product_id");
            }
            riverSDKSettings.setPreRegisterProductId(id);
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getSecurityLevel())) {
            riverSDKSettings.setSecurityLevel(getMetaDataBundle().getStringData("RiverSDK.SecurityLevel", "1"));
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getPurchaseMode())) {
            riverSDKSettings.setPurchaseMode(getSdkConfigMap().getStringData("PURCHASE_MODE", "1"));
        }
        if(StringVerifyUtil.isEmpty(riverSDKSettings.getSdkFpConfig())) {
            // With no cloud value, the fp config is always "0".
            riverSDKSettings.setSdkFpConfig(String.valueOf(0));
        }
        // Assigned only after every fallback has been applied, so readers of the volatile field
        // see a fully filled object.
        cachedSettings = riverSDKSettings;
        return cachedSettings;
    }

    public DataMap getSdkConfigMap(){
        // Reloads the config if the static initializer ran before any application or activity was
        // available.
        if (sdkConfigMap.size() == 0) {
           SDKParamsIniter.initSDKConfig(sdkConfigMap);
        }
        return sdkConfigMap;
    }

    public String getSdkVersionCode(){
        return sdkVersionCode;
    }

    public String getSdkVersionName(){
        return sdkVersionName;
    }
    public String getTimeZone(){
        return timeZone;
    }
    public TwitterSettings getTwitterSettings(Context context) {
        TwitterSettings twitterSettings = SDKCloudSettingsMgr.INSTANCE.getTwitterSettings(context);
        // The Twitter keys fall back to string resources only when the cloud settings left them
        // empty; unlike Facebook, cloud values win.
        if (StringVerifyUtil.isEmpty(twitterSettings.getConsumerKey())) {
            twitterSettings.setConsumerKey(ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_KEY"));
        }
        if (StringVerifyUtil.isEmpty(twitterSettings.getConsumerSecret())) {
            twitterSettings.setConsumerSecret(ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_SECRET"));
        }
        return twitterSettings;
    }
    public String getUeDeviceID() {
        return ueDeviceId;
    }
    public String getUserAgent(){
        return userAgent;
    }
    // Initial Method.

    public void init(Context context, String configClassPath) {
        // Stores the application context in the static field, so the Context passed in (possibly
        // an activity) is not kept.
        this.context = context.getApplicationContext();
        this.configClassPath = configClassPath;

        // Platform / OS
        deviceType = DevicesUtil.getDeviceType();
        deviceModel = DevicesUtil.getDeviceModel();
        ueDeviceId = DevicesUtil.getAndroidID(context);
        // deviceId is the MD5Util hash of the Android id, so the two always change together.
        deviceId = MD5Util.getMd5(ueDeviceId);
        imei = DevicesUtil.getDeviceId(context);
        netType = NetUtil.getNetWorkType(context);
        mac = MacAddressUtil.getMacAddress(context);
        timeZone = DevicesUtil.getTimeZone();
        ratio = DisPlayUtil.getScreenResolution(context);
        battery = DevicesUtil.getBatteryStatus(context);
        language = DevicesUtil.getSystemLanguage();
        country = DevicesUtil.getSystemCountry();

        osVersion = DevicesUtil.getOSVersion();
        // getContext() must already return the context set above, because initCustomUserId reads
        // LoginDao through it.
        initCustomUserId(context);
        packageName = PackageUtil.getPackageName(context);
        synchronized (metaDataLock) {
            // Locked so that it does not interleave with the lazy fill in getMetaDataBundle on
            // another thread.
            metaDataBundle.putBundle(ManifestUtil.getAllMetaData(context));
        }
        packageVersion = PackageUtil.getVersionCode(context);
        // Depends on the static initializer having loaded PTCODE into sdkConfigMap.
        advertiser = sdkConfigMap.getStringData("PTCODE");
        phoneBrand = DevicesUtil.getDeviceBrand();
        userAgent = DevicesUtil.getUserAgent(context);

        // The version code is read as an integer resource located by name and stored as a string.
        sdkVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        sdkVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        //heavy network call to 3rd party service to fetch the advertising id. best to execute asynchronously.
        initDeviceChecks(context);
        // The stored gpid is read synchronously here; the advertising id and the tracking flag
        // arrive later from a background task.
        initAdvertisingIds(context);

        installTime = PackageUtil.getAppInstallTime(context);
        // Set last, so if an earlier step throws, the flag stays false and the next reInitData
        // call retries the whole init.
        initialized = true;
    }

    public boolean isEmulator(){
        // Returns false when the check has not run and no context is available, because null
        // counts as not an emulator.
        if(emulator==null && getContext()!=null){
            emulator = CheckEmulator.isEmulator(getContext());
        }
        //判断为空
        return emulator != null && emulator;
    }

    public boolean isRoot(){
        // Runs the root check on the calling thread if the background task has not finished;
        // either writer may set the field.
        if (rooted == null) {
            rooted = RootUtil.isDeviceRooted();
        }
        //判断为空
        return rooted != null && rooted;
    }

	public String isTrackEnabled(){
		return playTrackEnabled;
	}
 /**
     * Init data if it has not been initialized yet.
     *
     * @param context
     * @param configClassPath
     */
    public void reInitData(Context context, String configClassPath) {
        // Only the first call, or the first after clearData, runs init and reloads the config map;
        // later calls do nothing.
        if(!initialized) {
            init(context, configClassPath);
            SDKParamsIniter.initSDKConfig(sdkConfigMap);
        }
    }

    public void setContext(Context context) {
        if (context != null) {
            // A null context is ignored, so the previous static context stays in place.
            this.context = context.getApplicationContext();
        }
    }

    public void setCustomUserID(Context context, String customUserID) {
        this.customUserId = customUserID;
        // Persisted through LoginDao, so getCustomUserID returns the same id after a restart.
        loginDao.setCustomUserId(context, customUserId);
    }

    public void setGaid(Context context, String gaid) {
        // Kept only in memory, unlike gpid, so it is empty again after a restart until the
        // background fetch reruns.
        this.gaid = gaid;
    }

    public void setGpid(Context context, String googlePlayId) {
        this.gpid = googlePlayId;
        loginDao.setGPId(context, googlePlayId);
    }

    public void setIsPlayTrackEnabled(String isPlayTrackEnabled) {
        this.playTrackEnabled = isPlayTrackEnabled;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Loads the stored custom user id, or creates and stores a device uuid when there is none.
     * @param context
     */
    private void initCustomUserId(Context context) {

        // getCustomUserID reads LoginDao through getContext(), not through the context argument.
        String uuid = getCustomUserID();
        if (StringVerifyUtil.isEmpty(uuid)) {
            DeviceUUIDFactory uuidFactory = new DeviceUUIDFactory(context);
            // Generates a new UUID only when no id is stored, and persists it so that later
            // launches reuse it.
            uuid = uuidFactory.getDeviceUUID().toString();
            setCustomUserID(context, uuid);
        } else {
            customUserId = uuid;
        }
    }

    @Override
    public void onDataReceived(RiverSDKSettings cloudSettings) {
        // Merges only when a cache exists; empty pushed fields keep the cached values. With no
        // cache, the pushed settings are dropped and the next getRiverSDKSettings builds from
        // SDKCloudSettingsMgr instead.
        if (cachedSettings != null) {
            if (StringVerifyUtil.isEmpty(cloudSettings.getAllowCloseLoginView())) {
                cloudSettings.setAllowCloseLoginView(cachedSettings.getAllowCloseLoginView());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getShowSDKLoginCloseBtn())) {
                cloudSettings.setShowSDKLoginCloseBtn(cachedSettings.getShowSDKLoginCloseBtn());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getShowSDKLogo())) {
                cloudSettings.setShowSDKLogo(cachedSettings.getShowSDKLogo());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getShowBillingErrorDialog())) {
                cloudSettings.setShowBillingErrorDialog(cachedSettings.getShowBillingErrorDialog());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getOpenSDKUpdate())) {
                cloudSettings.setOpenSDKUpdate(cachedSettings.getOpenSDKUpdate());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getShowNotificationDialog())) {
                cloudSettings.setShowNotificationDialog(cachedSettings.getShowNotificationDialog());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getAppLanguage())) {
                cloudSettings.setAppLanguage(cachedSettings.getAppLanguage());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getUserMode())) {
                cloudSettings.setUserMode(cachedSettings.getUserMode());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getBrandTLD())) {
                cloudSettings.setBrandTLD(cachedSettings.getBrandTLD());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getBrandSLD())) {
                cloudSettings.setBrandSLD(cachedSettings.getBrandSLD());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getPlayPointsProductIds())) {
                cloudSettings.setPlayPointsProductIds(cachedSettings.getPlayPointsProductIds());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getGiftCardProductIds())) {
                cloudSettings.setGiftCardProductIds(cachedSettings.getGiftCardProductIds());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getPreRegisterProductId())) {
                cloudSettings.setPreRegisterProductId(cachedSettings.getPreRegisterProductId());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getSecurityLevel())) {
                cloudSettings.setSecurityLevel(cachedSettings.getSecurityLevel());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getPurchaseMode())) {
                cloudSettings.setPurchaseMode(cachedSettings.getPurchaseMode());
            }
            if (StringVerifyUtil.isEmpty(cloudSettings.getSdkFpConfig())) {
                cloudSettings.setSdkFpConfig(cachedSettings.getSdkFpConfig());
            }
            // The merged object replaces the cache, so later getRiverSDKSettings calls return the
            // cloud values.
            cachedSettings = cloudSettings;
        }
    }

    private void initAdvertisingIds(final Context context) {

        // Read before the task starts, so a previously stored gpid is available at once and also
        // controls whether it is overwritten.
        final String googlePlayId = loginDao.getGPId(context);
        if (StringVerifyUtil.isNotEmpty(googlePlayId)) {
            gpid = googlePlayId;
        }
        SDKExecutorService.getInstance().submit(new Runnable() {

            @Override
            public void run() {

                // On Huawei builds this may return the custom user id instead of an advertising
                // id.
                String advId = getAdvertisingId(context);
                //Google play ID
                if (StringVerifyUtil.isEmpty(googlePlayId)) {
                    // A stored gpid is never replaced; only the first successful fetch is
                    // persisted.
                    setGpid(context, advId);
                }
                //Google Advertiser Id
                setGaid(context, advId);

                String isPlayTrackEnabled;
                // The tracking result is reduced to "1" when enabled and "0" otherwise.
                if (CommonUtils.isPlayTrackingEnabled(context)) {
                    isPlayTrackEnabled = "1";
                } else {
                    isPlayTrackEnabled = "0";
                }
                setIsPlayTrackEnabled(isPlayTrackEnabled);
            }
        });
    }

}
