/*
 * The login-type string that tags call and callback events of login and bind, by user type. Types
 * without a name here are tagged with an empty string.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

public class CallLoginType {

    public static String get(UserType userType) {
        if (userType == null) {
            return "";
        }
        switch (userType) {
            case ANYNOMOUS_TYPE:
                return "guest";
            case FACEBOOK_TYPE:
                return "facebook";
            case GOOGLE_TYPE:
                return "google";
            case TWITTER_TYPE:
                return "twitter";
            case HUAWEI_TYPE:
                return "huawei";
            case NAVER_TYPE:
                return "naver";
            case LINE_TYPE:
                return "line";
            default:
                return "";
        }
    }
}
