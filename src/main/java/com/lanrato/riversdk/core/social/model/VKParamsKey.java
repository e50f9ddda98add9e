/*
 * String key constants for the VK user id and access token.
 */
package com.lanrato.riversdk.core.social.model;

public class VKParamsKey {
    public final static String KEY_USER_ID="userId";
    public final static String KEY_ACCESS_TOKEN="accessToken";
}
