/*
 * Constant key names under which a DMM user id and its signature are stored or looked up.
 */
package com.lanrato.riversdk.core.auth.model;

public class DMMParamsKey {
    /**
     * user id in dmm
     */
    public static final String KEY_DMM_GAMES_ID = "DMM_UID";

    /**
     * 通过dmm连接api服务器,进行身份验证的签名信息
     */
    public static final String KEY_DMM_GAMES_ID_SIGNATURE = "DMM_UID_SIGNATURE";
}
