/*
 * Routes social requests for "/facebook/social" to one FacebookWrapper and translates each wrapper
 * FBCallback into the caller's SocialListener. share with ShareContent picks Facebook or Messenger
 * from content.arg1. Both paths turn the wrapper's String post id into a Bundle under "postId".
 * Photo sharing, friend invites, gifts and the two friend-list queries forward the wrapper's
 * Bundle or Bundle[] result unchanged. onActivityResult passes activity results to the same
 * wrapper instance, and the PlatformConfig arguments are only logged.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.Arrays;

@RiverRoute(path = "/facebook/social")
public class FacebookSocialHandler extends SocialHandler {

    private static final String TAG = "FacebookSocialHandler";

    /**
     * Compared against ShareContent.arg1; any value other than MESSAGER, including this one, takes
     * the Facebook path.
     */
    public static final int FACEBOOK = 1;
    /**
     * The only arg1 value that sends a ShareContent share through Messenger instead of Facebook.
     */
    public static final int MESSAGER = 2;

    /**
     * Created in the constructor and never reassigned, so every call on this handler uses the same
     * wrapper instance.
     */
    private FacebookWrapper facebookWrapper;

    public FacebookSocialHandler() {
        this.facebookWrapper = new FacebookWrapper();
    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    @Override
    public void init(Context context){

    }

    @Override
    public boolean isSupportShare() {
        return true;// facebook 支持分享
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content, final SocialListener<Bundle> listener) {
        LogHelper.i(TAG, "share config = "+ StringVerifyUtil.objectToString(config));
        LogHelper.i(TAG, "share content = "+StringVerifyUtil.objectToString(content));
        // A null listener or null content means no share is started and no callback is made, so
        // callers receive nothing rather than a failure.
        if (facebookWrapper != null && listener != null && content != null) {
            // For example, arg1 = 2 goes to Messenger, while arg1 = 0, 1 or any other value goes
            // to Facebook.
            if (content.arg1 != MESSAGER) {
                shareViaFacebook(activity, content, listener);
            }else {
                shareViaMessenger(activity, content, listener);
            }
        }
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, Uri imgUri, final SocialListener<Bundle> listener) {
        LogHelper.i(TAG, "share config = "+ StringVerifyUtil.objectToString(config));
        LogHelper.i(TAG, "share imgUri = "+imgUri);
        // imgUri is not checked here and reaches facebookSharePhoto as given, even when null.
        if (facebookWrapper != null && listener != null) {
            facebookWrapper.facebookSharePhoto(activity, imgUri, new FacebookWrapper.FBCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    listener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {

                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String[] friendsInviteToken, final SocialListener<Bundle> listener) {
        LogHelper.i(TAG, "inviteFriends message = " + message + " title = " + title);
        LogHelper.i(TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(friendsInviteToken));
        // message, title and the token array are only logged and passed through; none is validated
        // before the wrapper receives them.
        if (facebookWrapper != null && listener != null) {
            facebookWrapper.facebookInviteFriends(activity, message, title, friendsInviteToken, new FacebookWrapper.FBCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    listener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {

                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public void sendGift(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String objectId, String[] friendsId, final SocialListener<Bundle> listener) {
        LogHelper.i(TAG, "sendGift message = " + message + " title = " + title + " objectId = "+objectId);
        LogHelper.i(TAG, "sendGift friendsId = " + Arrays.toString(friendsId));
        // As with invites, a null listener silently skips the request; objectId and friendsId are
        // forwarded as given.
        if (facebookWrapper != null && listener != null) {
            facebookWrapper.facebookSendGift(activity, message, title, objectId, friendsId, new FacebookWrapper.FBCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    listener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {

                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Must receive the host activity's results so the wrapper's pending share, invite or gift
        // callbacks can be delivered.
        if (facebookWrapper != null) {
            facebookWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig config, final SocialListener<Bundle[]> listener) {
        LogHelper.i(TAG, "getInvitableFriendsInfo");
        // context and config are unused apart from logging; the wrapper call takes only the
        // callback.
        if (facebookWrapper != null && listener != null) {
            facebookWrapper.facebookGetInvitableFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    listener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {

                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig config, final SocialListener<Bundle[]> listener) {
        LogHelper.i(TAG, "getInGameFriendsInfo");
        if (facebookWrapper != null && listener != null) {
            // Same shape as the invitable-friends query: the Bundle[] from the wrapper is handed
            // to the listener unchanged.
            facebookWrapper.facebookGetInGameFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    listener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {

                    listener.onCancel();
                }
            });
        }
    }

    /**
     * Only content.contentUrl is read from ShareContent; other fields do not reach the wrapper.
     */
    private void shareViaFacebook(Activity activity, ShareContent content, final SocialListener<Bundle> listener) {
        facebookWrapper.facebookShare(activity, content.contentUrl, new FacebookWrapper.FBCallback<String>() {

            @Override
            public void onSuccess(String postId) {
                // Wraps the bare post id so this path returns a Bundle like every other share
                // method.
                Bundle result = new Bundle();
                result.putString("postId", postId);
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailure(errorCode,errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    private void shareViaMessenger(Activity activity, ShareContent content, final SocialListener<Bundle> listener) {
        // Uses the same "postId" key as shareViaFacebook, so callers read both share results in
        // the same way.
        facebookWrapper.messengerShare(activity, content.contentUrl, new FacebookWrapper.FBCallback<String>() {

            @Override
            public void onSuccess(String postId) {
                Bundle result = new Bundle();
                result.putString("postId",postId);
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailure(errorCode,errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

}
