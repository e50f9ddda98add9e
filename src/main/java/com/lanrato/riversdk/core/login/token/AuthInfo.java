/*
 * Holds one login session's account type, uid, token, timestamp and expiry time, and converts it
 * to and from a JSONObject for storage. createFromJSONObject and toJsonObject use the same key
 * constants, so a stored object reads back with the same values, except the expired flag, which is
 * never serialized.
 */
package com.lanrato.riversdk.core.login.token;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo 
{
	public final static String USER_TYPE_KEY = "userType";
	public final static String UID_KEY = "uid";
	public final static String TIMESTAMP_KEY = "timeStamp";
	public final static String GAMETOKEN_KEY = "gameToken";
	public final static String EXPIRES_TIME_KEY = "expireTime";

	//River的账号类型
	private UserType loginType = UserType.NULL_TYPE;

	//用户的id
	private String uid;
	//uid验证的时间戳
	private String timeStamp;
	//校验uid是否合法的token
	private String token;
	//token过期时间
	private long expireTime;

	/**
	 * Starts true and is changed only through setExpiredStatus; neither the constructor nor JSON
	 * loading sets it.
	 */
	private boolean expired = true;
	
	public AuthInfo(UserType loginType, String uid, String token, String timeStamp, long expireTime) 
    {
    	this.loginType = loginType;
        this.uid = uid;
        this.token = token;
        this.timeStamp = timeStamp;
		this.expireTime = expireTime;
    }

	/**
	 * 从Json串里创建一个AuthInfo
	 */
	public static AuthInfo createFromJSONObject(JSONObject json) throws JSONException
	{
		// getString throws JSONException when userType, uid, gameToken or timeStamp is missing,
		// while an unknown type name quietly becomes NULL_TYPE.
		UserType userType = UserType.toUserType(json.getString(USER_TYPE_KEY));
		String uid = json.getString(UID_KEY);
		String token = json.getString(GAMETOKEN_KEY);
		String timeStamp = json.getString(TIMESTAMP_KEY);
		// optLong yields 0 when expireTime is absent, so a record without it still loads.
		long expireTime = json.optLong(EXPIRES_TIME_KEY);
		return new AuthInfo(userType,uid,token,timeStamp,expireTime);
	}
	
	/**
	 * 将AuthInfo对象转换为JSONObject
	 */
	JSONObject toJsonObject() throws JSONException
	{
		JSONObject json = new JSONObject();
		// Writes the constant name, e.g. "LINE_TYPE", which is what UserType.toUserType(String)
		// expects when reading back.
		json.put(USER_TYPE_KEY,loginType.name());
		json.put(UID_KEY, uid);
		json.put(TIMESTAMP_KEY,timeStamp);
		json.put(GAMETOKEN_KEY,token);
		json.put(EXPIRES_TIME_KEY,expireTime);
		return json;
	}
	@Deprecated
	public long getExpireTime() {
		return expireTime;
	}
	
	public UserType getLoginType()
	{
		return loginType;
	}

	public String getTimeStamp()
	{
		return timeStamp;
	}
	public String getToken()
	{
		return token;
	}
	public String getUid()
	{
		return uid;
	}

	@Deprecated
	public boolean isExpired()
	{
		return expired;
	}
	@Deprecated
	public void setExpiredStatus(boolean expired)
	{
		this.expired = expired;
	}
	@Override
	public String toString() {
		return "AuthInfo{" +
				"originLoginType=" + loginType +
				", uid='" + uid + '\'' +
				", timeStamp=" + timeStamp +
				", gameToken='" + token + '\'' +
				", expireTime=" + expireTime +
				", isExpired=" + expired +
				'}';
	}
}
