/*
 * Names of the SDK configuration string resources. SDKParamsIniter reads every field of this class
 * by reflection and loads the string resource named by the field's value into the SDK config map
 * under that name. The class holds only constants.
 */
package com.lanrato.riversdk.core.model;

public final class SDKConfigKey {

    public static final String PRODUCTID = "PRODUCTID";

    public static final String GAMECODE = "GAMECODE";

    public static final String PTCODE = "PTCODE";

    public static final String SECRETKEY = "SECRETKEY";

    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";

    public static final String APPFLYER_KEY = "APPFLYER_KEY";

    public static final String TIKTOK_APP_ID = "TIKTOK_APP_ID";

    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";

    public static final String ONESTORE_APPID = "ONESTORE_APPID";

    public static final String ONESTORE_API_KEY = "ONESTORE_API_KEY";

    public static final String LANGUAGE = "LANGUAGE";

    public static final String USER_MODE = "USER_MODE";

    public static final String PURCHASE_MODE = "PURCHASE_MODE";

    public static final String PASSPORTKEY = "PASSPORTKEY";

    public static final String RSA_SECRETKEY = "RSA_SECRETKEY";
}
