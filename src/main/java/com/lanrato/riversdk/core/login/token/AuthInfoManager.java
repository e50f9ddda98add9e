/*
 * Reads, writes and clears the cached login session through LoginDao as a JSON string built by
 * AuthInfo. A fresh LoginDao is created on every call, so no state is held here.
 */
package com.lanrato.riversdk.core.login.token;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.dao.LoginDao;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoManager
{
	private static final String TAG = "AuthInfoManager";
	/**
	 * 加载本地sp存储的登录信息并转化为AuthInfo对象返回
	 */
	public static AuthInfo loadCachedAuthToken(Context context)
	{

		LoginDao loginDao = new LoginDao();
		String authToken = loginDao.getAuthToken(context);
		// Returns null both when nothing is stored and when the stored text fails to parse or
		// lacks a required key, so callers must check for null.
		if(StringVerifyUtil.isNotEmpty(authToken))
		{
			LogHelper.d(TAG,"loadCachedAuthToken current authToken exist!");
			try
			{
				JSONObject json = new JSONObject(authToken);
				return AuthInfo.createFromJSONObject(json);
			} catch (JSONException ex) {
				LogHelper.exception(TAG,ex);
				return null;
			}
		}
		return null;
	}

	/**
	 * 更新sp里面的登录数据
	 */
	public static void updateCacheToken(Context context, AuthInfo authInfo)
	{
		LogHelper.d(TAG,"updateCacheToken");
		// Any failure, including a null authInfo, is only logged; nothing is written then.
		try
		{
			JSONObject json = authInfo.toJsonObject();
			LoginDao loginDao = new LoginDao();
			loginDao.setAuthToken(context, json.toString());
		}catch(Exception ex)
		{
			LogHelper.exception(TAG,ex);
		}
	}
	
	
	/**
	 * 清除本地sp信息
	 */
	public static void clearAuthInfo(Context context)
	{
		LogHelper.d("AuthInfoManager", "clearAuthInfo");
		LoginDao loginDao = new LoginDao();
		loginDao.clearAuthToken(context);
	}
}
