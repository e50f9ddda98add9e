/*
 * String key constants for the Huawei player fields: id, level, signature and timestamp.
 */
package com.lanrato.riversdk.core.social.model;

public class HuaweiParamsKey{
    public static final String KEY_PLAYERID = "playerId";
    public static final String KEY_PLAYERLEVEL = "playerLevel";
    public static final String KEY_PLAYERSIGN = "playerSign";
    public static final String KEY_TS = "ts";
}
