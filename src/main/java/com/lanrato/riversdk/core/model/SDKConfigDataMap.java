/*
 * A config map whose string lookup repairs missing key settings on demand. When a key listed in
 * IMPORTANT_CONFIG reads empty, it runs SDKParamsIniter.initSDKConfig on this same map and reads
 * the key once more.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.HashSet;
import java.util.Set;

public class SDKConfigDataMap extends DataMap {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "SDKConfigDataMap";

	public static final Set<String> IMPORTANT_CONFIG = new HashSet<String>();

	public SDKConfigDataMap(int capacity) {
		super(capacity);
	}

	@Override
	public String getStringData(String key) {
		String data = super.getStringData(key);
		// Keys outside IMPORTANT_CONFIG return empty without a reload. If the reload still leaves
		// the value empty, that empty value is returned, and the next lookup triggers another
		// reload.
		if(StringVerifyUtil.isEmpty(data)&&IMPORTANT_CONFIG.contains(key)) {
			SDKParamsIniter.initSDKConfig(this);
			data = super.getStringData(key);
		}
		return data;
	}

	static {
		IMPORTANT_CONFIG.add("APPFLYER_KEY");
		IMPORTANT_CONFIG.add("PRODUCTID");
		IMPORTANT_CONFIG.add("GAMECODE");
		IMPORTANT_CONFIG.add("PTCODE");
		IMPORTANT_CONFIG.add("FACEBOOK_APP_ID");
		IMPORTANT_CONFIG.add("SECRETKEY");
		IMPORTANT_CONFIG.add("GOOGLE_API_KEY");
		IMPORTANT_CONFIG.add("ONESTORE_APPID");
		IMPORTANT_CONFIG.add("ONESTORE_API_KEY");
	}
}
