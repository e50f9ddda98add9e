/*
 * A process-wide singleton that routes social features. Link and photo shares go to per-platform
 * SimpleShare objects, reward shares go to AwardShare objects, and Facebook friend lookup and
 * invites go to the SocialAction of the built-in Facebook share; it also retrieves deep links. The
 * constructor always registers the Facebook share, and init adds the other platforms once. Each
 * share or friend lookup remembers the object it started in authAction, simpleShare or awardShare,
 * so that onActivityResult and dispose can reach it. Results reach the caller as a code plus a map
 * with a "msg" entry: 1 for success, -1 for cancel, otherwise the underlying failure code.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.actions.AuthAction;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.award.AwardConfig;
import com.lanrato.riversdk.core.share.award.AwardShare;
import com.lanrato.riversdk.core.share.simple.FbSimpleShare;
import com.lanrato.riversdk.core.share.simple.SimpleShare;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发表动态管理类
 *
 */
public class SocialShareManager {

    private static final String logTag = "SocialShareManager";
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private volatile static SocialShareManager instance;

    /**
     * Maps each platform to its link/photo share. The FACEBOOK_TYPE entry is set by the
     * constructor and is never overwritten by init.
     */
    private EnumMap<SocialType, SimpleShare> simpleShareMap = new EnumMap<SocialType, SimpleShare>(SocialType.class);

    private EnumMap<SocialType, AwardShare> awardShareMap = new EnumMap<SocialType, AwardShare>(SocialType.class);

    /**
     * This is the SocialAction taken from the built-in FbSimpleShare, used for invites and for the
     * in-game friend lookup.
     */
    private SocialAction socialAction;

    //获取Facebook好友信息时使用的授权
    private AuthAction authAction;

    /**
     * 简单分享，处理聊天类分享是简单分享；其余需要领取分享奖励的单独列出来 ，进行单独处理
     */
    private SimpleShare simpleShare;

    /**
     * 领取分享奖励的分享类统一继承AwardShare
     */
    private AwardShare awardShare;

    /**
     * Makes init take effect only on its first call; later calls are ignored even when they pass
     * different maps.
     */
    private boolean initialized;

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check
     * inside the lock stops two threads from each creating one.
     */
    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    private SocialShareManager() {
        //facebook 分享
        initFacebookShare();
    }

    /**
     * Disposes only one object per call, chosen in the same order as onActivityResult: authAction,
     * else simpleShare, else awardShare. The disposed reference is cleared, so a second call moves
     * on to the next one still held.
     */
    public void dispose(Context context) {
        if(authAction != null) {
            authAction.dispose(context);
            authAction = null;
        }else {
            if (simpleShare != null) {
                simpleShare.dispose(context);
                simpleShare = null;
            } else if (awardShare != null) {
                awardShare.dispose(context);
                awardShare = null;
            }
        }
    }

    /**
     * Prefers the URI carried by the intent and falls back to the last stored deep link URL.
     * Uri.parse never returns null, so a non-null intent takes the success path with code 1; only
     * a null intent leads to the failure callback with code 0.
     */
    public void getDeepLinkData(Activity activity, Intent intent, ResultCallback<Map<String, String>> callback) {
        Uri targetUrl;
        if (intent != null) {
            targetUrl = intent.getData();

            if(targetUrl == null) {
                //主动获取上一次DeeplinkUrl
                String deepLinkUrl = UserInformation.getInstance().getDeepLinkURL();
                targetUrl = Uri.parse(deepLinkUrl);
            }
            if (targetUrl != null) {
                Map<String, String> deeplinks = new HashMap<String, String>();
                deeplinks.put("msg", ResourceUtils.getString(activity, "r1_get_deepklink_success"));
                deeplinks.put("deeplink_url", targetUrl.toString());
                callback.onSuccess(1, deeplinks);
                return;
            }
        }
        callback.onFailure(0, ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
    }

    /**
     * 获取Facebook用户信息和在游戏中的好友信息
     * 需要使用fb授权，调用该接口会弹出授权框
     *
     * @param activity        用于调用FB授权
     * @param callback        回调
     */
    public void getFBFriendInfo(final Activity activity, final SDKCallback callback) {
        // Kept in the field so onActivityResult routes the Facebook login result to it. It stays
        // there, taking priority over any share, until dispose clears it.
        authAction = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        // The callbacks use the application context rather than the Activity for their string
        // lookups.
        final Context appContext = activity.getApplicationContext();
        authAction.setAuthListener(new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle userInfo) {
                //取得FB用户信息后获取在游戏中的好友信息
                fetchInGameFriends(appContext, userInfo, callback);
            }

            @Override
            public void onCancel() {
                reportCancel(appContext, callback);
            }

            @Override
            public void onError(int code, String msg, Map extra) {
                // An error is reported like a failure, and the extra map is dropped.
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                reportFailure(code, msg, callback);
            }
        }).auth(activity, 2);
    }

    /**
     * @param activity      主要用于Facebook游戏邀请回调onActivityResult()
     * @param title         弹窗标题 -- FB专用
     * @param message       弹窗内容
     * @param callback      回调
     */
    public void inviteFBFriends(Activity activity, String title, String message, final SDKCallback callback) {
        final Context appContext = activity.getApplicationContext();
        // The message argument is passed before the title.
        socialAction.inviteFriends(activity, message, title, null, new SocialListener<Bundle>() {
            @Override
            public void onSuccess(Bundle extra) {
                Map<String, String> responseMap = new HashMap<String, String>();
                responseMap.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                // The invited ids are added as a JSON array string, such as ["11","22"], only when
                // the list is non-empty; otherwise the map holds just msg.
                ArrayList<String> invateList = extra.getStringArrayList("friendsId");
                if (invateList != null && invateList.size() > 0) {
                    String jsonStr = GsonWrapper.getGson().toJson(invateList);
                    responseMap.put("friendsId", jsonStr);
                }
                callback.onResult(1, responseMap);
            }

            @Override
            public void onCancel() {
                reportCancel(appContext, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                reportFailure(code, msg, callback);
            }

        });
    }

    /**
     * Follows the same priority as dispose. The most recently started share of each kind receives
     * the result, and simpleShare wins over awardShare when both are held.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (authAction != null) {
            authAction.onActivityResult(activity, requestCode, resultCode, data);
        }else{
            if (simpleShare != null) {
                simpleShare.onActivityResult(activity, requestCode, resultCode, data);
            } else if (awardShare != null) {
                awardShare.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Facebook entries in platformShares are skipped, so the FbSimpleShare from the constructor,
     * whose SocialAction is also held, stays registered. awardShares is copied whole. Both maps
     * must be non-null on the first call.
     */
    public void init(EnumMap<SocialType, SimpleShare> platformShares, EnumMap<SocialType, AwardShare> awardShares) {
        if (!initialized) {
            Set<SocialType> keys = platformShares.keySet();
            for (SocialType key : keys) {
                if (key != SocialType.FACEBOOK_TYPE)
                    simpleShareMap.put(key, platformShares.get(key));
            }

            awardShareMap.putAll(awardShares);

            initialized = true;
        }
    }

    public void shareImageWithAward(Activity activity, AwardConfig awardConfig, ShareAwardInfo awardInfo, SocialType socialType, Uri imgUri, SDKCallback callback) {
        // Unsupported types fail fast with IllegalArgumentException before any share object is
        // looked up.
        if (!awardConfig.isSupportShareAward(socialType)) {
            throw new IllegalArgumentException("the social type " + socialType + " is not supported to " + "shareImageWithAward");
        }
        AwardShare awardShare = awardShareMap.get(socialType);

        if (awardShare != null) {
            // Remembered so that onActivityResult and dispose reach this share.
            this.awardShare = awardShare;
            this.simpleShare = null;
            awardShare.sharePhoto(activity, awardConfig, awardInfo, imgUri, callback);
        }
    }

    /**
     * The call throws for a platform with no registered SimpleShare. A link takes precedence, so
     * with both a url and an image only the link is shared. With an empty url and a null imgUri,
     * the callback gets code 0 with a localized message and no share object is touched.
     */
    public void shareToSocialApp(final Activity activity, SocialType socialType, String title, String url, Uri imgUri, SDKCallback callback) {
        SimpleShare simpleShare = simpleShareMap.get(socialType);

        if (simpleShare == null) {
            throw new IllegalArgumentException("only support line,facebook,messenger,twitter and kakao.");
        }

        //有链接时分享链接
        if (StringVerifyUtil.isNotEmpty(url)) {
            // The field is set only when a share actually starts, so an invalid-parameter call
            // leaves the previous routing target in place.
            this.simpleShare = simpleShare;
            simpleShare.shareLink(activity, title, url, callback);
            return;
        } else if (imgUri != null) {
            //这里分享图片方法只分享图片，不需要领取分享奖励
            this.simpleShare = simpleShare;
            simpleShare.sharePhoto(activity, title, imgUri, callback);
            return;
        }

        //执行到这里说明url和imgUri都为空
        reportFailure(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
    }

    private void initFacebookShare() {
        FbSimpleShare fbSimpleShare = new FbSimpleShare();
        // socialAction comes from this same object, so invites and friend lookups go through the
        // Facebook share's action.
        this.socialAction = fbSimpleShare.getSocialAction();
        simpleShareMap.put(SocialType.FACEBOOK_TYPE, fbSimpleShare);
    }

    /**
     * This is the second step of getFBFriendInfo, run after Facebook authorization succeeds; the
     * user Bundle is carried through to the report.
     */
    private void fetchInGameFriends(Context appContext, final Bundle userInfo, final SDKCallback callback) {
        if (socialAction != null) {
            final Context appCon = appContext;
            socialAction.getInGameFriendsInfo(appContext, new SocialListener<Bundle[]>() {

                @Override
                public void onSuccess(Bundle[] extra) {
                    //上报玩家FB和好友信息
                    reportFriendsInfo(appCon, userInfo, extra, callback);
                }

                @Override
                public void onCancel() {
                    reportCancel(appCon, callback);
                }

                @Override
                public void onError(int i, String s, Map<String, Object> map) {
                    onFailure(i, s);
                }

                @Override
                public void onFailure(int i, String s) {
                    reportFailure(i, s, callback);
                }
            });
        }
    }

    /**
     * Reports code 1 even with no friends, in which case msg names the empty case and friendsInfo
     * is absent. Otherwise each Bundle's inviteToken, name, picture and fbid become a Friend, and
     * the list is serialized to a JSON array; two Bundles give an array of two objects.
     */
    private void reportFriendsInfo(Context applicationContext, Bundle userInfo, Bundle[] friendsInfoBundle, SDKCallback callback) {
        Map<String, String> reportMap = new HashMap<String, String>();
        // Copies the user's fields under these keys; the Facebook name is stored as fb_name.
        reportMap.put("fbid", userInfo.getString("fbid"));
        reportMap.put("accessToken", userInfo.getString("accessToken"));
        reportMap.put("picture", userInfo.getString("picture"));
        reportMap.put("fb_name", userInfo.getString("name"));
        if (friendsInfoBundle != null && friendsInfoBundle.length > 0) {
            List<Friend> friendsList = new ArrayList<Friend>();
            for (Bundle friendInfo : friendsInfoBundle) {
                Friend friend = new Friend();
                friend.setToken(friendInfo.getString("inviteToken"));
                friend.setName(friendInfo.getString("name"));
                friend.setPicture(friendInfo.getString("picture"));
                friend.setFbId(friendInfo.getString("fbid"));
                friendsList.add(friend);
            }
            String friendInfoStr = GsonWrapper.getGson().toJson(friendsList);
            reportMap.put("friendsInfo", friendInfoStr);
            reportMap.put("msg", ResourceUtils.getString(applicationContext, "r1_sdk_get_fb_friendinfo_success"));
            callback.onResult(1, reportMap);
        } else {
            reportMap.put("msg", ResourceUtils.getString(applicationContext, "r1_sdk_fb_friendinfo_empty"));
            callback.onResult(1, reportMap);
        }
    }

    /**
     * A cancel always reports -1 with a localized message.
     */
    private void reportCancel(Context context, SDKCallback callback) {
        String message = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> responseMap = new HashMap<String, String>();
        responseMap.put("msg", message);
        callback.onResult(-1, responseMap);
    }

    /**
     * The code is passed through unchanged, and msg may be null.
     */
    private void reportFailure(int code, String msg, SDKCallback callback) {
        Map<String, String> responseMap = new HashMap<String, String>();
        responseMap.put("msg", msg);
        callback.onResult(code, responseMap);
    }
}
