/*
 * Drives the Facebook social screen. It owns one Facebook auth action and one Facebook social
 * action, forwards activity results and disposal to them, and turns their listener callbacks into
 * ResultCallback calls. A success reports code 1, a failure or error passes the action's code and
 * message through, and a cancel is reported as onFailure with code -1 and a localized cancel text.
 * Inviting runs in two stages: the invite dialog returns a request id and friend ids, and these
 * are then posted to the server through SocialWebRequestUtil. LINE sharing uses a separate action
 * built for each call.
 */
package com.lanrato.riversdk.core.facebook.social.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.actions.AuthAction;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.utils.SocialWebRequestUtil;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialPresenter implements IActivityPresenter {
    public static final String TAG = "SocialPresenter";

    private AuthAction authAction;

    private SocialAction socialAction;

    //接口请求工具类
    private SocialWebRequestUtil webRequestUtil;

    /**
     * Both actions are created once per presenter and shared by every flow below.
     */
    public SocialPresenter(Bundle bundle){
        webRequestUtil = new SocialWebRequestUtil(bundle);
        authAction = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        socialAction = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases both actions with the application context. The fields are not cleared
        // afterwards.
        if(authAction != null){
            authAction.dispose(activity.getApplicationContext());
        }
        if(socialAction != null) {
            socialAction.dispose(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is offered to both actions whatever its request code, the auth action
        // first.
        if(authAction!= null) {
            authAction.onActivityResult(activity, requestCode, resultCode, data);
        }

        if(socialAction != null) {
            socialAction.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void closeActivity(Activity activity){
        // Skips the call when the activity is null or already finishing.
        if(activity != null && !activity.isFinishing()){
            activity.finish();
        }
    }

    public void openFaq(Activity activity, String grandTitle,String grandContent){
        LogHelper.i(TAG, "openFaq title = " + grandTitle  + " content = " + grandContent);
        // The dialog is shown only for a valid activity with a non-empty title and content. In any
        // other case nothing happens and nothing is reported.
        if(CommonUtils.isValidActivity(activity)
                && StringVerifyUtil.isNotEmpty(grandTitle)
                && StringVerifyUtil.isNotEmpty(grandContent)){
            QuestionDialog fbDialog = new QuestionDialog(activity,grandTitle,grandContent);
            fbDialog.show();
        }
    }

    public void init(Activity activity, ResultCallback<Bundle> callback) {
        // Starts authorization, then calls PlatformInfo.setLine without waiting for the result;
        // the callback fires later from the auth listener.
        authorize(activity, callback);
        PlatformInfo.setLine();
    }

    public void requestFacebookInviteFriends(final Activity activity, String inviteTitle, String inviteContent,
                                             List<String> requestNotifyFriendsIds, final Bundle params, final ResultCallback<JSONObject> callback) {
        final Context appContext = activity.getApplicationContext();
        // The id list must be non-null because it is converted to an array here.
        socialAction.inviteFriends(activity, inviteContent, inviteTitle,
                requestNotifyFriendsIds.toArray(new String[0]), new SocialListener<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // The request id and the invited friends' ids, read from the bundle keys
                        // request and friendsId, go on to the server. The caller's callback
                        // receives the server's answer, not the dialog's.
                        String requestId = bundle.getString("request");
                        ArrayList<String> friendIds = bundle.getStringArrayList("friendsId");
                        //notify server of the invited friends
                        sendServerInvite(activity, requestId,friendIds,params, callback);
                    }

                    public void onFailure(int code, String msg) {
                        notifyFailure(code, msg, callback);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> keys) {
                        notifyFailure(code, msg, callback);
                    }

                    public void onCancel() {
                        notifyCancel(appContext, callback);
                    }
                });
    }

    private void sendServerInvite(Activity activity, String requestId, List<String> friendIds,
                                  Bundle params, ResultCallback<JSONObject> callback) {
        // Joins the ids with commas and drops the last character. For example, ["11","22"] builds
        // "11,22," and becomes "11,22".
        StringBuilder sb = new StringBuilder();
        for(String id : friendIds) {
            sb.append(id).append(",");
        }
        //remove the last separator
        String friendIdsStr = sb.length() > 0 ? sb.substring(0,sb.length() - 1) : "";
        webRequestUtil.requestServerInvited(activity, requestId, friendIdsStr, params, callback);
    }

    private void authorize(Activity activity, final ResultCallback<Bundle> callback) {
        final Context appContext = activity.getApplicationContext();
        // auth is called with 1, the listener is set, then auth is called again with 2, so the
        // listener is in place before the second call. Its callbacks map success to code 1 and
        // route cancel and failure through the shared helpers.
        authAction.auth(activity, 1);
        authAction.setAuthListener(new AuthListener<Bundle>() {
                                       @Override
                                       public void onSuccess(Bundle params) {
                                           if (callback != null) {
                                               callback.onSuccess(1, params);
                                           }
                                       }

                                       public void onCancel() {
                                           notifyCancel(appContext, callback);
                                       }

                                       public void onFailure(int code, String msg) {
                                           notifyFailure(code, msg, callback);
                                       }

                                       @Override
                                       public void onError(int code, String msg, Map params) {
                                           notifyFailure(code, msg, callback);
                                       }

                                   }
        ).auth(activity, 2);
    }

    /**
     * Takes a raw ResultCallback so one helper serves callbacks of every result type. A null
     * callback is ignored.
     */
    private void notifyFailure(int statusCode, String msg, ResultCallback callback) {
        if (callback != null) {
            callback.onFailure(statusCode, msg);
        }
    }

    private void notifyCancel(Context context, ResultCallback callback) {
        if (callback != null) {
            // Cancellation has no callback of its own. It arrives as a failure with code -1 and
            // the i1_sdk_fb_social_cancel text, so callers can tell it apart only by the code.
            callback.onFailure(-1, ResourceUtils.getString(context,"i1_sdk_fb_social_cancel"));
        }
    }

    public void fbShare(final Activity activity, final ShareContent content, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "fbShare content = "+(content==null?"null":content.toString()));
        // With an invalid activity or null content, the method returns without calling the
        // callback.
        if(CommonUtils.isValidActivity(activity) && content != null){
            final Context appContext = activity.getApplicationContext();
            // Copies the JSON-backed model into the core share model, with thumb mapped to
            // imageUrl and link mapped to contentUrl.
            com.lanrato.riversdk.core.social.model.ShareContent shareContent = new com.lanrato.riversdk.core.social.model.ShareContent();
            shareContent.title = content.getTitle();
            shareContent.description = content.getDescription();
            shareContent.imageUrl = content.getThumb();
            shareContent.contentUrl = content.getLink();

            socialAction.share(activity, shareContent, new SocialListener<Bundle>() {
                @Override
                public void onSuccess(Bundle data) {
                    if(callback != null){
                        // Returns the posted id, or an empty string when the result bundle has no
                        // postId.
                        callback.onSuccess(1,data.getString("postId",""));
                    }
                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    notifyFailure(code, msg, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> keys) {
                    notifyFailure(code, msg, callback);
                }
            });
        }
    }

    public void lineShare(final Activity activity, final ShareContent content, final ResultCallback<Boolean> callback) {
        LogHelper.i(TAG, "lineShare content = "+(content==null?"null":content.toString()));
        if(CommonUtils.isValidActivity(activity) && content != null){
            final Context appContext = activity.getApplicationContext();
            com.lanrato.riversdk.core.social.model.ShareContent shareContent = new com.lanrato.riversdk.core.social.model.ShareContent();
            shareContent.title = content.getTitle();
            shareContent.description = content.getDescription();
            shareContent.imageUrl = content.getThumb();
            shareContent.contentUrl = content.getLink();

            // A new LINE action is built for each share, separate from the Facebook socialAction
            // field.
            SocialAction lineAction = new SocialAction().setPlatform(PlatformInfo.Platform.LINE);
            lineAction.share(activity, shareContent, new SocialListener<Bundle>() {
                @Override
                public void onSuccess(Bundle data) {
                    if(callback != null){
                        // Success carries only true; nothing from the result bundle is passed on.
                        callback.onSuccess(1,true);
                    }
                }

                @Override
                public void onCancel() {
                    notifyCancel(appContext, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    notifyFailure(code, msg, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> keys) {
                    // Routes errors through this listener's own onFailure, which ends in the same
                    // notifyFailure path.
                    onFailure(code, msg);
                }
            });
        }
    }

    public void loadInviteFriend(Activity activity, final ResultCallback<List<Friend>> callback) {
        final Context appContext = activity.getApplicationContext();
        // Invitable friends carry an inviteToken rather than a Facebook id. Each bundle becomes
        // one Friend holding the token, name and picture.
        socialAction.getInvitableFriendsInfo(activity.getApplicationContext(), new SocialListener<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] friendsBundle) {
                List<Friend> friends = new ArrayList<>();
                if(friendsBundle != null && friendsBundle.length > 0) {
                    for(Bundle b :friendsBundle) {
                        Friend friend = new Friend();
                        friend.setToken(b.getString("inviteToken"));
                        friend.setName(b.getString("name"));
                        friend.setPicture(b.getString("picture"));
                        friends.add(friend);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(1, friends);
                }
            }

            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> keys) {
                notifyFailure(code, msg, callback);
            }

            public void onCancel() {
                notifyCancel(appContext, callback);
            }
        });
    }

    public void loadSendableFriends(Activity activity, final ResultCallback<List<Friend>> callback) {
        final Context appContext = activity.getApplicationContext();
        // In-game friends are keyed by fbid instead of an invite token; otherwise the mapping is
        // the same as in loadInviteFriend.
        socialAction.getInGameFriendsInfo(appContext, new SocialListener<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] friendsBundle) {
                List<Friend> friends = new ArrayList<>();
                if(friendsBundle != null && friendsBundle.length > 0) {
                    for(Bundle b :friendsBundle) {
                        Friend friend = new Friend();
                        friend.setFbId(b.getString("fbid"));
                        friend.setName(b.getString("name"));
                        friend.setPicture(b.getString("picture"));
                        friends.add(friend);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(1, friends);
                }
            }

            public void onFailure(int code, String msg) {
                notifyFailure(code, msg, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> keys) {
                notifyFailure(code, msg, callback);
            }

            public void onCancel() {
                notifyCancel(appContext, callback);
            }
        });
    }
}
