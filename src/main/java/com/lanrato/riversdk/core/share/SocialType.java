/*
 * The social apps the SDK shares to. toSocialType maps the type text a web page sends
 * ("facebook", "messenger", "twitter", "kakao", "line", any case) to the type, or null if unknown.
 */
package com.lanrato.riversdk.core.share;

public enum SocialType {
    FACEBOOK_TYPE("facebook"),
    MESSENGER_TYPE("messenger"),
    TWITTER_TYPE("twitter"),
    KAKAO_TYPE("kakao"),
    LINE_TYPE("line");

    private final String type;

    SocialType(String type) {
        this.type = type;
    }

    public static SocialType toSocialType(String type) {
        for (SocialType socialType : values()) {
            if (socialType.type.equalsIgnoreCase(type) || socialType.name().equalsIgnoreCase(type)) {
                return socialType;
            }
        }
        return null;
    }
}
