/*
 * Builds string-keyed parameter maps for requests, each prefilled with device, app and user fields
 * read from SDKInformation, UserInformation and ADPlugin. Callers get an instance through one of
 * the obtain overloads. Each overload takes an instance from a small static pool or creates one,
 * writes the public params, then copies the caller's values from a Bundle, object map or JSON
 * string on top. Because of that order, a caller key with the same name as a public key replaces
 * the default. Every value is stored as a string, and toString renders the map as a JSON object.
 * After use, recycle clears the map and hands it back to the pool, guarded by the volatile in-use
 * flag.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ad.ADPlugin;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending HashMap makes all map methods usable on the entity directly. The constants below name
 * its keys, and several share one string, so writing any of them overwrites the others: AUTHCODE,
 * LOGIN_CODE and CODE are all "code", and APPID and ONESTORE_APPID are both "appId".
 */
public class RequestEntity extends HashMap<String, String> implements Serializable{

	private static final long serialVersionUID = 3923922302930290L;
	/**
	 * True from the moment acquire hands the instance out until recycle runs. Both acquire and
	 * recycle read it. It is volatile so a write on one thread is seen by the others.
	 */
	private volatile boolean flags;

	public static final String PACKAGENAME = "packageName";
	public static final String GPID = "gpid";
	public static final String GAID = "gaid";
	public static final String ISTRACKENABLED = "isTrackEnabled";
	

	public static final String VK_USERID = "vkUid";
	public static final String DMM_USER_ID = "dmmUserId";
	public static final String DMM_GAMES_ID_SIGNATURE = "dmmGamesIdSignature";

	public static final String INSTALLTIME = "installTime";

	/** 用户设备的mac */
	public static final String MAC = "mac";
	public static final String PACKAGEVERSION = "packageVersion";
	/** 用户渠道号 */
	public static final String PUBLISHPLATFORM = "publishPlatForm";
	/** 用户设备型号 */
	public static final String PHONEMODEL = "phoneModel";
	/** 手机型号 **/
	public static final String DEVICEMODEL = "deviceModel";
	public static final String DEVICEID = "deviceId";
	/** 移动设备国际身份码 */
	public static final String IMEI = "imei";
	public static final String IP = "ip";
	/** 网络类型 */
	public static final String NETTYPE = "netType";
	/** 用户设备操作系统的版本 */
	public static final String OSVERSION = "osVersion";
	/** sdk版本号 */
	public static final String SDKVERSION = "sdkVersion";
	/** sdk版本名称 */
	public static final String SDKVERSION_NAME = "sdkVersionName";
	/** 渠道唯一标示 */
	public static final String PTCODE = "ptCode";
	public static final String ADVERTISER = "advertiser";
	/** 默认语言 */
	public static final String LANGUAGE = "language";
	public static final String APP_LANGUAGE = "appLanguage";
	/** 国家码 */
	public static final String COUNTRY = "country";
	/** 时区 **/
	public static final String TIMEZONE = "timeZone";
	/** 电池 **/
	public static final String BATTERY = "battery";
	/** 重试次数 **/
	public static final String RETRY = "retry";
	/** 分辨率 **/
	public static final String RATIO = "ratio";
	/** 平台名称 **/
	public static final String CHANNELID = "channelId";
	/** 设备类型 **/
	public static final String DEVICEPLATE = "devicePlate";
	/** 城堡等级 **/
	public static final String CASTLELEVEL = "castleLevel";
	public static final String STONE = "stone";
	public static final String DIAMONDS = "diamonds";
	/** app是否第一次运行 **/
	public static final String IS_FIRST = "isFirst";
	public static final String IS_DBLINK = "Isdblink";
	public static final String CID = "cid";
	/** 预注册用户的cid **/
	public static final String CID_FROM_PRE_REGISTER = "1688";

	/** 先下载后打开的deeplink **/
	public static final String DEEP_LINK_URL = "deepLinkURL";
	public static final String SCHEME_URL = "schemeURL";
	/** 手机设备 **/
	public static final String DEVICE = "device";

	/** 用户设备的id */
	public static final String ANDROIDID = "androidid";
	/** 用户设备userExperience的Androidid */
	public static final String UEANDROIDID = "ueAndroidId";
	/** 用户在渠道上注册时生成的唯一id */
	public static final String UID = "uid";
	public static final String FIREBASETOKEN = "firebaseToken";
	public static final String FIREBASEPROJECTID = "firebaseProjectId";
	/** 充值时所需的localCurrency字段 */
	public static final String LOCALCURRENCY = "localCurrency";
	/** 充值时所需的localMoney字段 */
	public static final String LOCALMONEY = "localMoney";
	public static final String PLAYERSIGN = "playerSign";
	public static final String SERIALCODE = "serialCode";
	public static final String PLAYERID = "playerId";
	public static final String LOGINID = "loginId";
	public static final String SDKCHANNEL = "sdkChannel";
	public static final String LOGINACCOUNT = "loginAccount";
	public static final String LOGINPWD = "loginPwd";
	public static final String LOGINNAME = "loginName";
	/** 用户登录的时间戳 */
	public static final String TIMESTAMP = "timeStamp";
	public static final String TOKENTIMESTAMP = "tokenTimeStamp";
	public static final String AUTOLOGINID = "autoLoginId";
	public static final String IS_REWARD = "isReward";
	public static final String POST_ID = "postId";
	public static final String SEND_ID = "SEND_ID";
	public static final String ACTION = "action";
	public static final String CPPRODUCTID = "cpProductId";
	public static final String PRODUCTID = "productId";
	public static final String AUTHSECRET = "authSecret";
	public static final String AUTHCODE = "code";
	public static final String BINDACCOUNT = "bindAccount";
	public static final String THIRDPLATFORM = "thirdPlatForm";

	public static final String CHANNELSOURCE = "channelSource";
	public static final String CLIENT_FP = "clientFp";
	public static final String SERVER_FP_TOKEN = "serverToken";
	public static final String SERVER_AUTH_TOKEN = "serverAuthToken";
	
	public static final String PART_NUMBER = "partNumber";
	public static final String SID = "sid";
	public static final String PID = "pid";
	public static final String LOGIN_PHONE = "phone";
	public static final String LOGIN_EMAIL = "email";
	public static final String LOGIN_CODE = "code";
	public static final String LOGIN_PHONE_CODE = "phoneCode";
	public static final String LOGIN_ACCOUNT = "login_account";
	public static final String URL = "url";

	public static final String REWARD_LIST = "reward_list";
	public static final String REWARD_TYPE = "rewardType";
	public static final String REWARD_ID = "rewardId";
	public static final String RECORD_LIST = "record_list";

	public static final String GAMETOKEN = "gameToken";

	public static final String LOGINTOKEN = "loginToken";

	public static final String MERCHANTID = "merchantId";
	public static final String VIPLEVEL = "vipLevel";

	public static final String APPID = "appId";
	public static final String BODY = "body";
	public static final String LIST = "list";
	/** 商品描述 **/
	public static final String PRODUCT_DESC = "productDesc";
	/** 错误码 **/
	public static final String ERRORCODE = "errorCode";
	/** 订单id **/
	public static final String ORDERID = "orderId";
	/** 请求ID **/
	public static final String REQUESTID = "requestId";
	public static final String JGPID = "jgPid";
	/** 用户是否开启Game Push **/
	public static final String IS_PUSH_SETTING_OPENED = "isPushSettingOpened";
	public static final String ACCESSTOKEN = "accessToken";
	/** 商品购买成功后的返回值 **/
	public static final String PURCHASEDATA = "purchaseData";
	public static final String DATASIGNATURE = "dataSignature";
	public static final String DATA = "data";
	public static final String GAMEPAY = "gamePay";
	public static final String URLVER = "urlVer";
	public static final String CODE = "code";

	public static final String TOKEN = "token";

	public static final String USER = "user";

	public static final String CUSTOMUSERID = "customUserId";

	public static final String BUSINESSTOKEN = "businessToken";
	public static final String PLAYERLEVEL = "playerLevel";
	public static final String TC_CAPTCHA_RANDSTR = "tcCaptchaRandstr";

	public static final String TC_CAPTCHA_TICKET = "tcCaptchaTicket";

	public static final String UPLOAD_ID = "uploadId";
	public static final String UPLOAD_RELATE_ID = "uploadRelateId";
	public static final String IS_LAST = "isLast";
	public static final String UPLOAD_TYPE = "uploadType";
	
	public static final String GAME_ID = "game_id";
	public static final String ROLE_ID = "role_id";
	public static final String ROLE_LEVEL = "role_level";
	public static final String ROLE_NAME = "role_name";

	public static final String MSG = "msg";
	public static final String TYPE = "type";
	public static final String CHECK_IS_BIND = "checkIsBind";
	public static final String SUB_GAME_NEWS = "isSubGameNews";
	public static final String ID = "id";

	// 分享相关的打点参数
	public static final String SHARE_TYPE = "shareType";
	public static final String PENETRATE_TYPE = "transparentType";
	public static final String PENETRATE_DATA = "transparentData";
	// 事件打点参数
	public static final String EVENT_NAME = "eventName";
	public static final String EVENT_VALUE = "eventValue";
	// 社交相关
	public static final String FRIEND_LIST = "friendList";
	public static final String ROLEID = "roleId";
	public static final String ROLENAME = "roleName";
	public static final String ROLELEVEL = "roleLevel";
	public static final String GAMEID = "gameId";
	public static final String SERVERID = "serverId";
	public static final String GAMECODE = "gameCode" ;
	/** 成就Id **/
	public static final String ACHIEVEMENTID = "achievementId";
	public static final String APPS = "apps";
	public static final String FB_TIMESTAMP = "timestamp";

	public static final String ENC_DATA = "encData";
	public static final String TXID = "txid";

	public static final String IDTOKEN ="idToken" ;
	public static final String TS = "ts";
	public static final String PW = "pw";
	public static final String REMARK = "remark"; 

	public static final String ORIGIN_USER_TYPE = "originUserType";
	public static final String USER_MODE = "userMode";
	public static final String SERVERCODE = "gameServerId";
	public static final String CONFIG_ID = "config_id";
	public static final String DIFFERENCE = "difference";
	public static final String INVITEES = "invitees";
	public static final String IS_MERGE = "isMerge";
	public static final String REGISTER_TIME = "registerTime";
	public static final String DMA_TYPE = "dmaType";
	public static final String API_SECRET_VERSION = "apiSecretVersion";


	public static final String USERID = "userId";
	/** 订单id **/
	public static final String TRANS_ID = "sdkOrderId";
	public static final String AUTHTOKEN = "authToken";
	public static final String SIGN = "sign"; // 签名
	public static final String APPLICATIONID = "applicationID"; // 应用程序标识ID
	
	public static final String PURCHASE_ID = "purchaseId";
	public static final String PURCHASE_TYPE = "purchaseType";
	public static final String SIZE = "size";

	public static final String PARAM_SIGN = "paramSign";

	public static final String TCA_ACTIONID = "tcaActionId";

	public static final String PENINKSDK_VERSION = "peninkSdkVersion";
	public static final String TAG_MONEY = "tagMoney"; 
	public static final String TAG_CURRENCY = "tagCurrency"; 

	//one store支付关键字
	public static final String ONESTORE_APPID = "appId";

	/** 下单打点参数 **/
	public static final String CPORDERID = "cpOrderId";
	public static final String PGSID = "pgsId";
	
	public static final String IS_VPN_ON = "isVpnOn";

	//业务参数
	public static final String PARAMS = "params";

	/**
	 * Private, so instances come only from obtain through the pool. putPublicParams alone adds
	 * about forty entries. With HashMap's 0.75 load factor, a capacity of 64 holds 48 entries
	 * before a resize, which leaves room for caller parameters.
	 */
	private RequestEntity() {
		super(64);
	}

	

	/**
	 * Public params go in first and the Bundle second. A Bundle key such as "language" therefore
	 * replaces the value read from SDKInformation.
	 */
	public static RequestEntity obtain(Bundle bundle) {
		RequestEntity entity = obtain();
		entity.putBundle(bundle);
		return entity;
	}

	/**
	 * Same ordering as the Bundle overload: map entries override public params with the same key.
	 */
	public static RequestEntity obtain(Map<String, Object> map) {
		RequestEntity entity = obtain();
		entity.putObjMap(map);
		return entity;
	}

	/**
	 * Only the top-level fields of the JSON object are copied. A blank or unparsable string leaves
	 * just the public params.
	 */
	public static RequestEntity obtain(String jsonStr) {
		RequestEntity entity = obtain();
		entity.putJsonStr(jsonStr);
		return entity;
	}


	/**
	 * Every instance returned is marked in use and holds a fresh set of public params. A recycled
	 * instance was cleared first, so nothing from an earlier request remains. Call recycle when
	 * done; if that is skipped, the next acquire simply allocates a new instance.
	 */
	public static RequestEntity obtain() {
		RequestEntity entity = EntityPool.acquire();
		entity.putPublicParams();
		return entity;
	}

	/**
	 * Returns "" rather than null in three cases: a key rejected by StringVerifyUtil.isNotEmpty,
	 * an absent key, or a key mapped to null. Callers can concatenate or compare the result
	 * without a null check.
	 */
	public String getValue(String key) {
		String value = "";
		if(StringVerifyUtil.isNotEmpty(key)) {
			if(this.containsKey(key)){
				if(this.get(key) != null){
					value = this.get(key);
				}
			}
		}
		return value;
	}

	/**
	 * Each value is converted with String.valueOf, so an int 3 becomes "3" and a boolean true
	 * becomes "true". A null value is stored as "". A null or empty Bundle adds nothing.
	 */
	private void putBundle(Bundle bundle) {
		if (bundle == null || bundle.isEmpty()) {
			return;
		}
		Set<String> keys = bundle.keySet();
		for (String key : keys){
			Object value = bundle.get(key);
			if(value == null){
				this.put(key,"");
				continue;
			}
			String valueStr = String.valueOf(value);
			// Both branches store the converted string, since an empty string is written as ""
			// either way. The branch only decides between the converted value and the literal "".
			if(!valueStr.isEmpty()) {
				this.put(key,valueStr);
			}
			else {
				this.put(key,"");
			}
		}
	}

	/**
	 * Reads the current device, app and user state on every call, so each request reflects the
	 * values at the moment it was built rather than at pool creation.
	 */
	private void putPublicParams(){
		this.put(RequestEntity.PACKAGENAME, SDKInformation.getInstance().getPackageName());
		this.put(RequestEntity.GPID, SDKInformation.getInstance().getGpid());
		this.put(RequestEntity.GAID, SDKInformation.getInstance().getGaid());
		this.put(ISTRACKENABLED, SDKInformation.getInstance().isTrackEnabled());
		this.put(INSTALLTIME, SDKInformation.getInstance().getInstallTime());
		this.put(MAC, SDKInformation.getInstance().getMac());
		this.put(PACKAGEVERSION, SDKInformation.getInstance().getPackageVersion());
		// The publish-platform meta-data value is read here and again for CHANNELID below, so
		// PUBLISHPLATFORM and CHANNELID carry the same string.
		String PLATFORM = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");
		this.put(PUBLISHPLATFORM, PLATFORM);
		this.put(PHONEMODEL, SDKInformation.getInstance().getDeviceModel());
		// The literal "androidid" is the same string as ANDROIDID. Its value is getDeviceID, while
		// UEANDROIDID below gets getUeDeviceID.
		this.put("androidid", SDKInformation.getInstance().getDeviceID());
		this.put(UEANDROIDID, SDKInformation.getInstance().getUeDeviceID());
		this.put(IMEI, SDKInformation.getInstance().getImei());
		this.put(NETTYPE, SDKInformation.getInstance().getNetType());
		this.put(APPS, ADPlugin.getInstance().getApps());
		this.put(CUSTOMUSERID, SDKInformation.getInstance().getCustomUserID());
		this.put(LANGUAGE, SDKInformation.getInstance().getLanguage());
		this.put(COUNTRY, SDKInformation.getInstance().getCountry());
		this.put(OSVERSION, SDKInformation.getInstance().getOsVersion());
		this.put(SDKVERSION, SDKInformation.getInstance().getSdkVersionCode());
		this.put(SDKVERSION_NAME, SDKInformation.getInstance().getSdkVersionName());
		this.put(PTCODE, SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
		this.put(DEVICEPLATE, SDKInformation.getInstance().getDeviceType());
		this.put(CHANNELID, SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
		this.put(TIMEZONE, SDKInformation.getInstance().getTimeZone());
		this.put(BATTERY, SDKInformation.getInstance().getBattery());
		this.put(RATIO, SDKInformation.getInstance().getRatio());
		this.put(IS_FIRST, String.valueOf(UserInformation.getInstance().getFirstRunFlag()));
		this.put(IS_DBLINK, String.valueOf(UserInformation.getInstance().getDeeplinkFlag()));
		this.put(DEEP_LINK_URL, UserInformation.getInstance().getDeepLinkURL());
		this.put(APP_LANGUAGE, UserInformation.getInstance().getAppLanguage());
		this.put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
		this.put(ADVERTISER, SDKInformation.getInstance().getAdvertiser());
		this.put(USER_MODE,SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).getUserMode());
		// CID is only written for users from pre-registration, and it is then set to
		// CID_FROM_PRE_REGISTER. Otherwise the key is absent unless the caller supplies it.
		if(UserInformation.getInstance().isFromPreRegister()){
			this.put(CID, CID_FROM_PRE_REGISTER);
		}

		this.put(RequestEntity.JGPID, SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Pid"));
		// VPN state is checked each time an entity is obtained, not cached.
		boolean isVpnOn = NetUtil.isVpnConnected();
		this.put(RequestEntity.IS_VPN_ON, String.valueOf(isVpnOn));
		this.put(RequestEntity.SERVER_FP_TOKEN, UserInformation.getInstance().getServerFpToken());
		this.put(RequestEntity.CLIENT_FP, UserInformation.getInstance().getClientFp());
		// These four keys are written as literals and have no constant in this class. "att" holds
		// the same tracking flag as ISTRACKENABLED, converted with String.valueOf.
		this.put("phoneBrand",SDKInformation.getInstance().getPhoneBrand());
		this.put("phoneTablet",SDKInformation.getInstance().getPhoneTablet());
		this.put("userAgent",SDKInformation.getInstance().getUserAgent());
		this.put("att",String.valueOf(SDKInformation.getInstance().isTrackEnabled()));
	}

	/**
	 * Same conversion rules as putBundle. null becomes "", and other values become their
	 * String.valueOf text, e.g. a Long 10 becomes "10".
	 */
	private void putObjMap(Map<String, Object> objMap) {
		if(objMap == null || objMap.isEmpty()){
			return;
		}
		Set<String> keys = objMap.keySet();
		for (String key : keys){
			Object value = objMap.get(key);
			if(value == null){
				this.put(key,"");
				continue;
			}
			String valueStr = String.valueOf(value);
			if(!valueStr.isEmpty()) {
				this.put(key,valueStr);
			}
			else {
				this.put(key,"");
			}
		}

	}

	/**
	 * Nested values are stored as their JSON text through String.valueOf. For example,
	 * {"a":1,"b":{"c":2}} yields a = "1" and b = the text {"c":2}. A null or whitespace-only
	 * string adds nothing.
	 */
	private void putJsonStr(String jsonStr) {
		if(jsonStr == null || "".equals(jsonStr.trim())){
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray names = jsonObject.names();
			// names() returns null for an empty JSON object
			if(names == null){
				return;
			}
			int size = names.length();
			for(int i=0; i < size; i++){
				String key = names.get(i).toString();
				RequestEntity.this.put(key,String.valueOf(jsonObject.opt(key)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies entries as they are, except that null or empty values are stored as "".
	 */
	private void putStringMap(Map<String, String> strMap){
		if(strMap == null || strMap.isEmpty()){
			return;
		}
		Set<String> keys = strMap.keySet();
		for (String key : keys){
			String value = strMap.get(key);
			if(value == null || value.isEmpty()){
				this.put(key,"");
				continue;
			}
			this.put(key,value);
		}
	}

	/**
	 * Every value is written as a JSON string, so numbers come out quoted, e.g. retry "2" becomes
	 * "retry":"2". org.json's put with a null value removes the key, so entries mapped to null are
	 * left out. Key order follows HashMap iteration and is not stable.
	 */
	@Override
	public String toString(){
		if(this.isEmpty()){
			return "{}";
		}
		JSONObject jsonObject = new JSONObject();
		Set<Entry<String, String>> entrySet = this.entrySet();
		for(Entry<String, String> entry : entrySet){
			String key = entry.getKey();
			String value = entry.getValue();
			try {
				jsonObject.put(key,value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

	/**
	 * 实例复用
	 * 用完之后调用{@link RequestEntity#recycle()}，以便于回收至池中
	 */
	private static class EntityPool{

		/**
		 * At most five idle instances are kept. Releases beyond that are dropped and left to the
		 * garbage collector.
		 */
		private final static int POOL_MAX_SIZE = 5;
		/**
		 * The 8 is only the deque's initial capacity. POOL_MAX_SIZE is what limits how many
		 * instances are kept.
		 */
		private static final Deque<RequestEntity> pool = new ArrayDeque<>(8);

		/**
		 * Under the pool lock, polls from the head until it finds an entity not marked in use,
		 * marks it, and stops. An entity polled while still marked is dropped rather than put
		 * back. If the pool runs dry, a new instance is created and marked. For example, with an
		 * empty pool every call allocates.
		 */
		private static RequestEntity acquire() {
			RequestEntity entity = null;
			synchronized (pool){
				while (!pool.isEmpty()) {
					entity = pool.poll();
					if(null != entity && !entity.isInUse()){
						entity.markInUse();
						break;
					}
					entity = null;
				}
			}

			if (null == entity) {
				entity = new RequestEntity();
				entity.markInUse();
			}
			return entity;
		}

		/**
		 * Adds to the tail only while fewer than five are pooled. With five already held, a sixth
		 * release is discarded. null is ignored.
		 */
		private static void release(RequestEntity entity) {
			if (entity == null) {
				return;
			}
			synchronized (pool){
				if(pool.size() < POOL_MAX_SIZE){
					pool.add(entity);
				}
			}
		}

	}

	void markInUse(){
		this.flags = true;
	}

	boolean isInUse(){
		return flags;
	}

	/**
	 * 回收实例以复用
	 */
	public void recycle() {
		// Only an instance still marked in use is cleared and released. A second recycle on the
		// same instance does nothing and cannot add it to the pool twice. Clearing before release
		// keeps a pooled instance from carrying old parameters into the next request.
		if (flags) {
			clear();
			EntityPool.release(this);
			flags = false;
		}
	}

}
