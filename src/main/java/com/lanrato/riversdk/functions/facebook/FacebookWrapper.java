/*
 * Wraps the Facebook Android SDK for login, profile and friend-list queries, link and photo
 * sharing, game requests and logout, turning SDK results into Bundles or Strings delivered to an
 * FBCallback. Every dialog and the LoginManager register on one static CallbackManager, so the
 * host activity must forward its onActivityResult here before any dialog or login result can
 * arrive. initFacebookSDK should run first to start the SDK. The graph queries read
 * AccessToken.getCurrentAccessToken(), so they depend on an earlier login. Login either reuses the
 * current token when it is unexpired and covers the requested permissions, or runs the SDK login
 * flow, optionally followed by a /me profile query.
 */
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {
    private static final String LOG_TAG = "FacebookWrapper";

    /**
     * Bundle keys under which results are handed to FBCallback receivers; callers read the values
     * back by these names.
     */
    public static final String KEY_BUSINESS_TOKEN = "businessToken";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_FBID = "fbid";
    public static final String KEY_NAME = "name";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_POSTID = "postId";
    public static final String KEY_FRIENDSID = "friendsId";
    public static final String KEY_REQUESTID = "request";
    public static final String KEY_MSG = "msg";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_EXPIRES = "expiration";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_INVITE_TOKEN = "inviteToken";

    /**
     * Decides which key parseFriends uses for friend ids, and whether showGameRequestDialog sends
     * a SEND action with an object id.
     */
    enum FriendListType {
        INVITED,   //可邀请好友
        INGAME     //游戏内好友
    }

    /**
     * Result channel for every public operation. onFailed receives 0 for SDK or graph errors and
     * -2 when the needed dialog cannot be shown.
     */
    public interface FBCallback<T> {
        void onSuccess(T result);

        void onCancel();

        void onFailed(int errorCode, String errorMessage);
    }

    private static class ChannelType {
        public static final int FACEBOOK_APP = 1;
        public static final int WEB_VIEW = 2;
    }

    /**
     * Shared by all instances. Every dialog and login callback is registered on it, and
     * onActivityResult feeds results into it.
     */
    private static CallbackManager callbackManager;

    /**
     * Starts the SDK only once but creates a fresh CallbackManager on every call. Callbacks
     * registered on the previous manager then stop receiving results forwarded through
     * onActivityResult.
     */
    public void initFacebookSDK(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Creates the manager lazily, so code that runs before initFacebookSDK still gets a non-null
     * manager.
     */
    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public void logPurchaseEvent(Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(
                new BigDecimal("0.99"),
                Currency.getInstance("USD"),
                new Bundle());
    }

    /**
     * Applies NATIVE_WITH_FALLBACK to the shared LoginManager for every value of type.
     */
    public void setLoginBehavior(int type) {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
    }

    /**
     * Opens the game request dialog in invite mode. The inviteToken values become the comma-joined
     * recipient list, and no action type or object id is set.
     */
    public void facebookInviteFriends(Activity act, String msg, String title, String[] inviteToken, FBCallback<Bundle> callback) {
        showGameRequestDialog(act, title, msg, "", inviteToken, FriendListType.INVITED, callback);
    }

    /**
     * Shares a URL through the Messenger message dialog; on success the callback gets the post id.
     */
    public void messengerShare(Activity act, String linkContent, final FBCallback<String> callback) {
        FacebookDialogBase shareDialog = new MessageDialog(act);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(LOG_TAG, "messengerShare onSuccess");
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                LogHelper.i(LOG_TAG, "messengerShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(LOG_TAG, "messengerShare onError error:" + error);
                // A null error is only logged, and the callback is not called.
                if (error != null) {
                    callback.onFailed(0, error.toString());
                }
            }
        });

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(linkContent))
                .build();

        // When Messenger cannot present link content, the callback fails with -2 and no dialog is
        // shown.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareLinkContent);
        } else {
            LogHelper.e(LOG_TAG, "MessageDialog can not show content! or not install Messager");
            callback.onFailed(-2, "please install Messager app!");
        }
    }

    /**
     * Shares a URL through the Facebook share dialog. The link content is built and shown only
     * when ShareDialog can present link content.
     */
    public void facebookShare(Activity act, String linkContent, final FBCallback<String> callback) {
        FacebookDialogBase shareDialog = new ShareDialog(act);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(LOG_TAG, "facebookShare onSuccess");
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                LogHelper.i(LOG_TAG, "facebookShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(LOG_TAG, "facebookShare onError error:" + error);
                if (error != null) {
                    callback.onFailed(0, error.toString());
                }
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(linkContent))
                    .build();
            shareDialog.show(shareLinkContent);
        } else {
            LogHelper.e(LOG_TAG, "ShareDialog can not show content!");
            callback.onFailed(-2, "please install Facebook app!");
        }
    }

    /**
     * Opens the game request dialog in INGAME mode, which adds a SEND action with receiverUser as
     * the object id.
     */
    public void facebookSendGift(Activity act, String msg, String title, String receiverUser,
                                 String[] receiverIds, final FBCallback<Bundle> callback) {
        showGameRequestDialog(act, title, msg, receiverUser, receiverIds, FriendListType.INGAME, callback);
    }

    /**
     * Shares one image by URI; on success the post id is wrapped in a Bundle under KEY_POSTID.
     */
    public void facebookSharePhoto(Activity act, Uri imgUri, final FBCallback<Bundle> callback) {
        FacebookDialogBase shareDialog = new ShareDialog(act);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(LOG_TAG, "facebookSharePhoto onSuccess");
                Bundle resultBundle = new Bundle();
                resultBundle.putString(KEY_POSTID, result.getPostId());
                callback.onSuccess(resultBundle);
            }

            @Override
            public void onCancel() {
                LogHelper.i(LOG_TAG, "facebookSharePhoto onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(LOG_TAG, "facebookSharePhoto onError error:" + error.getMessage());
                callback.onFailed(0, error.getMessage());
            }
        });

        // Fails with -2 without opening a dialog when the share dialog cannot present photo
        // content.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(imgUri)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
        } else {
            callback.onFailed(-2, "please install Facebook app!");
        }
    }

    /**
     * Queries me/friends asynchronously; each friend Bundle carries its id under KEY_FBID.
     */
    public void facebookGetInGameFriendsInfo(FBCallback<Bundle[]> callback) {
        LogHelper.i(LOG_TAG, "facebookGetInGameFriendsInfo");
        fetchFriends("me/friends", FriendListType.INGAME, callback);
    }

    /**
     * Queries me/invitable_friends. Here each id is stored under KEY_INVITE_TOKEN so it can be
     * passed as an inviteToken to facebookInviteFriends.
     */
    public void facebookGetInvitableFriendsInfo(FBCallback<Bundle[]> callback) {
        LogHelper.i(LOG_TAG, "facebookGetInvitableFriendsInfo");
        fetchFriends("me/invitable_friends", FriendListType.INVITED, callback);
    }

    /**
     * With profile_state set, always asks for public_profile and user_friends and then runs a /me
     * query, so success delivers the full profile Bundle. Otherwise user_friends is added only
     * when isRequestFriends is true, and success delivers just the token and user id.
     */
    public void facebookLogin(Activity act, boolean profile_state, int channel_type, boolean isRequestFriends, FBCallback<Bundle> callback) {
        List<String> authorizedPermissions = new ArrayList<>();

        if (profile_state) {
            authorizedPermissions.add("public_profile");
            authorizedPermissions.add("user_friends");
            loginAndFetchProfile(act, authorizedPermissions, callback);
        } else {
            authorizedPermissions.add("public_profile");
            if (isRequestFriends) {
                LogHelper.i(LOG_TAG, "facebookLogin request user_friends permission");
                authorizedPermissions.add("user_friends");
            }
            loginWithPermissions(act, authorizedPermissions, callback);
        }
    }

    /**
     * Revokes the app's permissions with a blocking DELETE on /me/permissions/. The completion
     * callback then clears the current token and logs out of LoginManager whatever the response
     * was. Nothing happens when there is no current token.
     */
    public void logoutByFB() {
        if (AccessToken.getCurrentAccessToken() != null) {
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/permissions/",
                    null,
                    HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            AccessToken.setCurrentAccessToken(null);
                            LoginManager.getInstance().logOut();
                        }
                    }).executeAndWait();
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; it is the only route by which
     * login and dialog results reach the registered callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reuses the current token when it is valid and has the requested permissions,
     * otherwise asks for read permissions.
     */
    private void loginWithPermissions(Activity act,
                                      List<String> authorizedPermissions,
                                      FBCallback<Bundle> callback) {
        // 当前token状态
        AccessToken curToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token always goes through the full login with every requested
        // permission.
        if (curToken == null || curToken.isExpired()) {
            loginWithReadPermissions(act, authorizedPermissions, callback);
            return;
        }
        // 权限不足，需要重新授权
        List<String> curMissingPermissions = getMissingPermissions(authorizedPermissions);
        // Only the missing permissions are requested again. Example: requested [public_profile,
        // user_friends] with a token holding only public_profile. public_profile is stripped
        // first, user_friends is found missing, and login runs with [user_friends].
        if (curMissingPermissions != null && curMissingPermissions.size() > 0) {
            loginWithReadPermissions(act, curMissingPermissions, callback);
            return;
        }
        // token 存在，并且未过期，权限足够，直接调用授权成功回调
        Bundle bundle = new Bundle();
        bundle.putString(FacebookWrapper.KEY_ACCESS_TOKEN, curToken.getToken());
        bundle.putString(FacebookWrapper.KEY_USER_ID, curToken.getUserId());
        callback.onSuccess(bundle);
    }

    /**
     * Registers a login callback on the shared LoginManager, then starts the read-permission flow.
     * The result arrives only after onActivityResult feeds the CallbackManager, so registration
     * must come before logInWithReadPermissions.
     */
    private void loginWithReadPermissions(Activity act,
                                          List<String> authorizedPermissions,
                                          final FBCallback<Bundle> callback) {
        LoginManager.getInstance().registerCallback(getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogHelper.i(LOG_TAG, "requestAccessToken onSuccess");
                        String accessToken = loginResult.getAccessToken().getToken();
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_ACCESS_TOKEN, accessToken);
                        bundle.putString(KEY_USER_ID, loginResult.getAccessToken().getUserId());
                        callback.onSuccess(bundle);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.i(LOG_TAG, "requestAccessToken onCancel");
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LogHelper.e(LOG_TAG, "requestAccessToken onError message:" + exception.getMessage());
                        // On an authorization error any existing token is dropped by logging out,
                        // so the next login starts without it.
                        if (exception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                        LogHelper.e(LOG_TAG, "requestAccessToken FacebookException:" + exception);
                        callback.onFailed(0, exception.toString());
                    }
                }
        );
        LoginManager.getInstance().logInWithReadPermissions(act, authorizedPermissions);
    }

    /**
     * Chains login into fetchProfile. The login Bundle is discarded, and the caller only hears of
     * success after the /me query completes. Cancel and failure pass straight through to the
     * caller.
     */
    private void loginAndFetchProfile(Activity act, List<String> authorizedPermissions, final FBCallback<Bundle> callback) {
        FBCallback nextCallback = new FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                fetchProfile(callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }
        };

        loginWithPermissions(act, authorizedPermissions, nextCallback);
    }


    /**
     * Asks /me for the name and large picture using the current token. The request runs
     * asynchronously, and the callback fires once from its completion handler.
     */
    private void fetchProfile(final FBCallback<Bundle> callback) {
        GraphRequest request;
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,picture.type(large)");
        request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        int statusCode;
                        String msg = "error";
                        boolean isSuccess = false;
                        Bundle returnBundle = new Bundle();
                        try {
                            // Any exception thrown while reading the status or the JSON fields is
                            // caught below, leaves isSuccess false, and its text becomes the
                            // failure message.
                            statusCode = response.getConnection().getResponseCode();
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                String user_id = response.getJSONObject().getString("id");
                                String user_name = response.getJSONObject().getString("name");
                                // The picture field is read as a string and parsed again as JSON
                                // before data.url is taken from it.
                                String pictureStr = response.getJSONObject().getString("picture");
                                JSONObject pictureObject = new JSONObject(pictureStr);
                                String urlString = pictureObject.optJSONObject("data").optString("url");
                                returnBundle.putString(KEY_FBID, user_id);
                                returnBundle.putString(KEY_NAME, user_name);
                                returnBundle.putString(KEY_PICTURE, urlString);
                                returnBundle.putString(KEY_BUSINESS_TOKEN, "businessToken");
                                returnBundle.putString(KEY_ACCESS_TOKEN, AccessToken.getCurrentAccessToken().getToken());
                                returnBundle.putString(KEY_USER_ID, AccessToken.getCurrentAccessToken().getUserId());
                                returnBundle.putString(KEY_PERMISSIONS, AccessToken.getCurrentAccessToken().getPermissions().toString());
                                returnBundle.putString(KEY_EXPIRES, AccessToken.getCurrentAccessToken().getExpires().toString());
                                isSuccess = true;
                            } else {
                                // A non-200 response reports the graph error text when one is
                                // present, otherwise the plain "error" message.
                                if (response.getError() != null) {
                                    msg = response.getError().toString();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = e.toString();
                        }

                        // Exactly one callback method runs for each response.
                        if (isSuccess) {
                            callback.onSuccess(returnBundle);
                        } else {
                            callback.onFailed(0, msg);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Removes public_profile from the caller's list in place before comparing, so the list passed
     * in is changed. Only permissions absent from the token's set are returned. If the token
     * reports a null or empty set, the result is empty and loginWithPermissions accepts the token
     * as it is. Requires a non-null current token, which loginWithPermissions checks first.
     */
    private List<String> getMissingPermissions(List<String> authoriedPermissions) {
        removePublicProfile(authoriedPermissions);
        // 当前token的权限
        Set<String> curPermissions = AccessToken.getCurrentAccessToken().getPermissions();
        List<String> missingPermissions = new ArrayList<String>();
        if (authoriedPermissions != null && curPermissions != null && curPermissions.size() != 0) {
            for (String permission : authoriedPermissions) {
                if (!curPermissions.contains(permission)) {
                    missingPermissions.add(permission);
                }
            }
        }
        return missingPermissions;
    }

    /**
     * Requests up to 200 friends with id, name and large picture from the given graph path. Only
     * the first page is read, because paging data in the response is not followed.
     */
    private void fetchFriends(String path, final FriendListType type, final FBCallback<Bundle[]> callback) {
        LogHelper.i(LOG_TAG, "getFriendsInfo type:" + type.toString());
        GraphRequest request;
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.type(large)");
        parameters.putInt("limit", 200);
        request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                path,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonObject = response.getJSONObject();
                        // A JSON body that parseFriends can read is reported as success.
                        Bundle[] friends = jsonObject != null ? parseFriends(jsonObject, type) : null;
                        if (friends != null) {
                            LogHelper.e(LOG_TAG, "doGraphRequestForGetFriends graphObject.toString:" + jsonObject.toString());
                            callback.onSuccess(friends);
                        } else {
                            String msg = "error";
                            if (response.getError() == null) {
                                msg = "error";
                            } else {
                                msg = response.getError().toString();
                            }
                            LogHelper.e(LOG_TAG, "doGraphRequestForGetFriends onCompleted error:" + msg);
                            callback.onFailed(0, msg);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Turns each entry of the data array into a Bundle holding the id, name and picture URL.
     * Returns null when jsonObject is null, data is missing or an entry cannot be read.
     */
    private Bundle[] parseFriends(JSONObject jsonObject, FriendListType type) {
        JSONArray dataArray;
        Bundle[] bundles = null;
        if (jsonObject != null) {
            try {
                dataArray = jsonObject.getJSONArray("data");
                bundles = new Bundle[dataArray.length()];
                for (int i = 0; i < dataArray.length(); ++i) {
                    JSONObject object_item = dataArray.getJSONObject(i);
                    String fid = object_item.optString("id");
                    String name = object_item.optString("name");
                    String url = object_item.optJSONObject("picture")
                            .optJSONObject("data").optString("url");

                    Bundle bundle = new Bundle();
                    // Invitable friends keep their id under KEY_INVITE_TOKEN, in-game friends
                    // under KEY_FBID.
                    if (FriendListType.INVITED == type) {
                        bundle.putString(FacebookWrapper.KEY_INVITE_TOKEN, fid);
                    } else {
                        bundle.putString(FacebookWrapper.KEY_FBID, fid);
                    }
                    bundle.putString(FacebookWrapper.KEY_NAME, name);
                    bundle.putString(FacebookWrapper.KEY_PICTURE, url);
                    bundles[i] = bundle;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bundles = null;
            }
        }
        return bundles;
    }


    /**
     * Registers the result handler, builds the request content and shows the dialog. The
     * recipients and type decide who receives the request and whether it is a gift send.
     */
    private void showGameRequestDialog(Activity act, String title, String msg, String receiverUser,
                                       String[] receiverIds, final FriendListType type, final FBCallback<Bundle> callback) {
        FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> requestDailog = new GameRequestDialog(act);
        requestDailog.registerCallback((getCallbackManager()), new FacebookCallback<GameRequestDialog.Result>() {
            //request resultBundle
            Bundle resultBundle = new Bundle();

            // The callback object owns one resultBundle, which holds the request id under
            // KEY_REQUESTID and the recipient list under KEY_FRIENDSID.
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                LogHelper.i(LOG_TAG, "showRequestDialog onSuccess type=" + type.toString());
                resultBundle.putString(KEY_REQUESTID, result.getRequestId());
                resultBundle.putStringArrayList(KEY_FRIENDSID, (ArrayList<String>) result.getRequestRecipients());
                callback.onSuccess(resultBundle);
            }

            @Override
            public void onCancel() {
                LogHelper.i(LOG_TAG, "showRequestDialog onCancel type=" + type.toString());
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(LOG_TAG, "showRequestDialog onError type=" + type.toString() + " error:" + error.getMessage());
                callback.onFailed(0, error.toString());
            }
        });

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        StringBuilder ids = new StringBuilder();
        // Joins the ids with commas and cuts off the trailing one: ["a","b"] builds "a,b," and
        // setTo receives "a,b". With null or empty receiverIds no recipient is preset.
        if (receiverIds != null && receiverIds.length > 0) {
            for (String id : receiverIds) {
                ids.append(id).append(",");
            }
            builder.setTo(ids.substring(0, ids.length() - 1));
        }

        builder.setTitle(title)
                .setMessage(msg);

        // Only in-game requests become SEND actions targeting receiverUser; invitations keep the
        // default action.
        if (FriendListType.INGAME == type) {
            builder.setActionType(GameRequestContent.ActionType.SEND)
                    .setObjectId(receiverUser);
        }
        GameRequestContent requestContent = builder.build();
        requestDailog.show(requestContent);
    }

    /**
     * Changes the list it is given; null or empty lists are left as they are.
     */
    private void removePublicProfile(List<String> curPersmissions) {
        if (curPersmissions != null && curPersmissions.size() != 0) {
            curPersmissions.remove("public_profile");
        }
    }
}
