/*
 * Maps each login account kind to a display name and an integer index, and turns either a stored
 * constant name or a PlatformInfo.Platform value into a constant. Every lookup falls back to
 * NULL_TYPE instead of returning null.
 */
package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

public enum UserType {
	
	//没有登录或登录的类型是未知的
	NULL_TYPE("NULL",-1),
	//普通用户
	NORMAL_TYPE("37Acount",0),
	//匿名用户
	ANYNOMOUS_TYPE("Guest",4), 
	// Facebook用户
	FACEBOOK_TYPE("Facebook",1),
	
	GOOGLE_TYPE("Google",2),
	
	TWITTER_TYPE("Twitter",5),

	HUAWEI_TYPE("Huawei",9),

	MIGRATE_CODE("MigrateCode",4),
	
	LINE_TYPE("Line",6),
	
	NAVER_TYPE("Naver",7),
	
	DMM_TYPE("Dmm",4),
	
	VK_TYPE("VK",10),

	EMAIL_TYPE("EMAIL",11),

	PHONE_TYPE("PHONE",12),

	GOOGLE_GAME_TYPE("GoogleGame",13);

	private String name;
	/**
	 * Not unique: ANYNOMOUS_TYPE, MIGRATE_CODE and DMM_TYPE all carry 4, so only the constant
	 * itself tells them apart.
	 */
	private int index;

	private UserType(String name,int index)
	{
		this.name = name;
		this.index = index;
	}

	/**
	 * Looks up by constant name, not display name: "DMM_TYPE" gives DMM_TYPE, while "Dmm" makes
	 * valueOf throw and the catch returns NULL_TYPE.
	 */
	public static UserType toUserType(String thisUserType)
	{
		try{
			if(StringVerifyUtil.isEmpty(thisUserType))
			{
				return NULL_TYPE;
			}
			return UserType.valueOf(thisUserType);
		}catch(Exception e)
		{
			return NULL_TYPE;
		}
	}

	public int getIndex()
	{
		return index;
	}
	public String getName()
	{
		return name;
	}

	public static UserType toUserType(PlatformInfo.Platform platform) {
		// The null check is needed because a switch on a null enum throws NullPointerException;
		// platforms without a case yield NULL_TYPE, and this method never returns the types that
		// have no platform.
		if (platform != null) {
			switch (platform) {
				case FACEBOOK:
					return FACEBOOK_TYPE;
				case TWITTER:
					return TWITTER_TYPE;
				case NAVER:
					return NAVER_TYPE;
				case LINE:
					return LINE_TYPE;
				case GOOGLEPLAY:
					return GOOGLE_TYPE;
				case GOOGLE_PLAY_GAME:
					return GOOGLE_GAME_TYPE;
				case HUAWEI:
					return HUAWEI_TYPE;
				case VK:
					return VK_TYPE;
				case DMM:
					return DMM_TYPE;
				default:
					return NULL_TYPE;
			}
		} else {
			return NULL_TYPE;

		}
	}
}
