/*
 * String constants used as map or bundle keys for Facebook social data: login results such as the
 * id, token, expiry and permissions, the ids returned by sharing, requests and friends, and user
 * name and picture. All are compile-time constants and hold no state.
 */
package com.lanrato.riversdk.core.social.model;

public class FacebookParamsKey{

    //来自于Facebook Login
    public final static String KEY_FBID="fbid";
    public final static String KEY_EXPIRES="expiration";
    public final static String KEY_PERMISSIONS="permissions";
    public final static String KEY_ACCESS_TOKEN="accessToken";
    public final static String KEY_BUSINESS_TOKEN="businessToken";
    public final static String KEY_INVITE_TOKEN="inviteToken";
    public final static String KEY_POSTID="postId";
    public final static String KEY_REQUESTID="request";
    public final static String KEY_FRIENDSID="friendsId";
    public final static String KEY_USER_ID="userId";

    //用户信息
    public final static String KEY_NAME="name";
    public final static String KEY_PICTURE="picture";

    //msg
    public final static String KEY_MSG="msg";

    /**
     * These two differ from the keys above because each value is spelled exactly like its own
     * constant name.
     */
    public final static String FB_EXTEND_PERMISSIONS="FB_EXTEND_PERMISSIONS";
    public final static String FB_LOGINBEHAVIOR="FB_LOGINBEHAVIOR";
}
