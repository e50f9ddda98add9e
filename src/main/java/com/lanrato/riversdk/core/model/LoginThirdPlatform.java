/*
 * Defines the short string identifiers for each login platform and for the last-login markers
 * auto_login, token and mac. These are only constants; nothing here maps them to UserType.
 */
package com.lanrato.riversdk.core.model;

/**
 * SDK登录平台类型
 */
public class LoginThirdPlatform {
    /**
     * google play game
     * */
    public static final String GOOGLE_GAME = "google_game";
    /**
     * google
     **/
    public static final String GOOGLE = "google";
    /**
     * vk
     **/
    public static final String VK = "vk";
    /**
     * dmm
     **/
    public static final String DMM = "dmm";
    /**
     * 华为登录
     **/
    public static final String HUAWEI = "huawei";
    /**
     * line
     **/
    public static final String LINE = "line";
    /**
     * naver
     **/
    public static final String NAVER = "naver";
    /**
     * facebook
     **/
    public static final String FACEBOOK = "fb";
    /**
     * twitter
     **/
    public static final String TWITTER = "tw";
    /**
     * last login type 标识可自动登录
     **/
    public static final String AUTO_LOGIN = "auto_login";
    /**
     * last login type 当前token类型
     **/
    public static final String AUTO_TOKEN = "token";
    /**
     * mac直登
     **/
    public static final String DIRECT_LOGIN = "mac";

    /**
     * Migrate-code login identifier; its value differs from the display name "MigrateCode" used by
     * UserType.MIGRATE_CODE.
     */
    public static final String MIGRATE_CODE = "migrate_code";
}
