/*
 * String key constants for the Line user id and access token.
 */
package com.lanrato.riversdk.core.social.model;

public class LineParamsKey {
   public static final  String KEY_USER_ID="userId";
   public static final  String KEY_ACCESS_TOKEN="accessToken";
}
