/*
 * Client for the social server endpoints (friend status, red points, rewards, invites, likes,
 * gifts, sharing and initial social info). Each public method copies the caller's params into a
 * Bundle, adds its own keys and builds a RequestEntity from them with getRequestEntity and the
 * stored secretKey. It then POSTs to appHost plus a fixed path through the DoRequestUtil singleton
 * and turns the JSON reply into a typed value for the ResultCallback. Transport failures always
 * map to onError(10001, message). A reply reaches onSuccess, with code 1, only when the inherited
 * paraseResultAndCallback returns true and the expected data is present. The two shared fields are
 * set once in the constructor and read by every request, so build a new instance to change host or
 * key.
 */
package com.lanrato.riversdk.core.facebook.social.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless between calls apart from the host and key set at construction, so one instance can
 * serve many concurrent requests; each request keeps its state in its own anonymous NetCallback.
 */
public class SocialWebRequestUtil extends WebRequestUtil {
    public static final String TAG = "SocialWebRequestUtil";
    /**
     * Base URL that every endpoint path is appended to with plain string concatenation, so it must
     * already end with the path separator, e.g. a host ending in "/" plus "social/like".
     */
    private String appHost;
    /**
     * Passed to getRequestEntity on every request and to requestServerTimestamp, together with
     * that request's params.
     */
    private String secretKey;

    /**
     * Both values come from the supplied Bundle under the keys FBSOCIAL_APP_HOST and SECRETKEY;
     * Bundle.getString yields null for an absent key, and nothing here checks for that.
     */
    public SocialWebRequestUtil(Bundle paramsBundle) {
        appHost = paramsBundle.getString("FBSOCIAL_APP_HOST");
        secretKey = paramsBundle.getString("SECRETKEY");
    }

    /**
     * Only builds the "common/time" URL; the request, the parsing of the reply and the callback to
     * the caller all happen in the inherited requestServerTimestamp.
     */
    public void getServerTimestamp(Activity activity, Bundle paramsBundle, final ResultCallback<Long> callback) {

        final String url = appHost + "common/time";
        requestServerTimestamp(activity, url, secretKey, paramsBundle, callback);
    }

    /**
     * Sends the Facebook ids of friendList as one comma-separated "friendList" string and returns
     * the reply's data object unchanged.
     */
    public void requestFriendsStatus(Activity activity, List<Friend> friendList, Bundle paramsBundle,
                                     final ResultCallback<JSONObject> callback) {
        StringBuilder fbUidStr = new StringBuilder();
        // The size check guards deleteCharAt: on an empty builder, length() - 1 is -1, which would
        // throw, so an empty list is sent as an empty string instead.
        if (friendList.size() > 0) {
            for (int i = 0; i < friendList.size(); i++) {
                fbUidStr.append(friendList.get(i).getFbId() + ",");
            }
            // Drops the trailing comma the loop leaves behind, e.g. ids 11, 22 build "11,22," and
            // become "11,22".
            fbUidStr.deleteCharAt(fbUidStr.length() - 1);
        }

        Bundle params = new Bundle();
        // Copies into a fresh Bundle so the keys added below never leak into the caller's
        // paramsBundle, which may be reused for other requests.
        params.putAll(paramsBundle);
        params.putString("friendList", fbUidStr.toString());
        RequestEntity entity = getRequestEntity(secretKey, params);

        String url = appHost + "social/getfriendlist";
        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestFriendsStatus callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestFriendsStatus callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                // The inherited helper decides whether the reply counts as a success; when it
                // returns false, this code makes no further call on the callback.
                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                JSONObject data = result.optJSONObject("data");
                // A successful reply with no "data" object also ends with no onSuccess from here,
                // so callers should not count on exactly one callback per request.
                if (success && data != null) {
                    callback.onSuccess(1, data);
                }
            }
        });
    }

    /**
     * Sends paramsBundle as it is, with no extra keys, and returns the reply's data object.
     */
    public void requestRedPointStatus(Activity activity, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        String url = appHost + "social/initstatus";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(secretKey, paramsBundle), true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestRedPointStatus callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestRedPointStatus callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                JSONObject data = result.optJSONObject("data");
                if (success && data != null) {
                    callback.onSuccess(1, data);
                }
            }
        });
    }

    /**
     * Asks the server to grant a reward and returns the rewardType string from the reply's data
     * object.
     */
    public void requestServerGetReward(Activity activity, String rewardId, String rewardType, Bundle paramsBundle,
                                       final ResultCallback<String> callback) {
        Bundle params = new Bundle();
        params.putAll(paramsBundle);
        // A rewardId of "0" is left out of the request entirely rather than sent; any other value,
        // including null or empty, is put in as given.
        if (!"0".equals(rewardId)) {
            params.putString("rewardId", rewardId);
        }
        params.putString("rewardType", rewardType);
        RequestEntity entity = getRequestEntity(secretKey, params);

        String url = appHost + "social/reward";
        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerGetReward callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerGetReward callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                JSONObject data = result.optJSONObject("data");
                if (success && data != null) {
                    // optString yields an empty string when the reply has no rewardType, so the
                    // callback can get "" rather than null.
                    final String rewardType = data.optString("rewardType");
                    callback.onSuccess(1, rewardType);
                }

            }
        });
    }

    /**
     * Reports an invite request id and its invitees string to the server; invitees is forwarded as
     * given, with no joining here.
     */
    public void requestServerInvited(Activity activity, String requestId, String invitees, Bundle paramsBundle,
                                     final ResultCallback<JSONObject> callback) {
        Bundle params = new Bundle();
        params.putAll(paramsBundle);
        params.putString("requestId", requestId);
        params.putString("invitees", invitees);
        RequestEntity entity = getRequestEntity(secretKey, params);

        String url = appHost + "social/invite";
        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerInvited callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerInvited callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                // Only the success decision matters for this endpoint: any data in the reply is
                // ignored and onSuccess always receives null.
                if (success) {
                    callback.onSuccess(1, null);
                }
            }
        });
    }

    /**
     * Sends paramsBundle as it is and returns the reply's data object.
     */
    public void requestServerLiked(Activity activity, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        String url = appHost + "social/like";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(secretKey, paramsBundle), true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerLiked callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerLiked callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                JSONObject data = result.optJSONObject("data");
                if (success && data != null) {
                    callback.onSuccess(1, data);
                }
            }
        });
    }

    /**
     * Sends the given friend ids as one comma-separated "list" parameter to the send-gift endpoint
     * and returns the reply's data object.
     */
    public void requestServerPresentGift(Activity activity, List<String> fbids, Bundle paramsBundle,
                                         final ResultCallback<JSONObject> callback) {
        StringBuilder fbidsStr = new StringBuilder(); // 将需要赠送的好友id以逗号拼接
        // Same joining rule as requestFriendsStatus: ["a","b"] becomes "a,b", and an empty list
        // becomes "" without calling deleteCharAt.
        if (fbids.size() > 0) {
            for (int i = 0; i < fbids.size(); i++) {
                fbidsStr.append(fbids.get(i) + ",");
            }
            fbidsStr.deleteCharAt(fbidsStr.length() - 1);
        }
        Bundle params = new Bundle();
        params.putAll(paramsBundle);
        params.putString("list", fbidsStr.toString());
        RequestEntity entity = getRequestEntity(secretKey, params);

        String url = appHost + "social/sendgift";
        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerPresentGift callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerPresentGift callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                JSONObject data = result.optJSONObject("data");
                if (success && data != null) {
                    callback.onSuccess(1, data);
                }
            }
        });
    }

    /**
     * Sends the token ids of the gifts to collect as a comma-separated "list" parameter, the same
     * key the send-gift request uses, but to "social/receivegift".
     */
    public void requestServerReceiveGift(Activity activity, List<String> tokenIds, Bundle paramsBundle,
                                         final ResultCallback<JSONObject> callback) {
        StringBuilder idsStr = new StringBuilder();
        if (tokenIds.size() > 0) {
            for (int i = 0; i < tokenIds.size(); i++) {
                idsStr.append(tokenIds.get(i) + ","); // 将需要领取礼物的tokenId以逗号拼接
            }
            idsStr.deleteCharAt(idsStr.length() - 1);
        }

        Bundle params = new Bundle();
        params.putAll(paramsBundle);
        params.putString("list", idsStr.toString());
        RequestEntity entity = getRequestEntity(secretKey, params);

        String url = appHost + "social/receivegift";
        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerReceiveGift callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerReceiveGift callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                // Like requestServerInvited, the reply's data is ignored and onSuccess gets null.
                if (success) {
                    callback.onSuccess(1, null);
                }
            }
        });
    }

    /**
     * The parsing of a successful reply is moved into parseRewardList so that the network callback
     * only logs and delegates.
     */
    public void requestServerRewardList(Activity activity, Bundle paramsBundle, final ResultCallback<List<RewardItem>> callback) {
        String url = appHost + "social/reward_list";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(secretKey, paramsBundle), true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerRewardList callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerRewardList callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                parseRewardList(result, callback);
            }
        });
    }

    /**
     * Mirrors requestServerRewardList but reads "record_list" items into RewardRecordItem through
     * parseRewardRecordList.
     */
    public void requestServerRewardRecord(Activity activity, Bundle paramsBundle, final ResultCallback<List<RewardRecordItem>> callback) {
        String url = appHost + "social/reward_record";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(secretKey, paramsBundle), true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerRewardRecord callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerRewardRecord callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                parseRewardRecordList(result, callback);
            }
        });
    }

    /**
     * Returns exactly two share contents in a fixed order: index 0 is built from the data's
     * "FACEBOOK" object and index 1 from its "LINE" object.
     */
    public void requestServerShareContent(Activity activity, Bundle paramsBundle, final ResultCallback<ShareContent[]> callback) {
        String url = appHost + "social/share_content";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(secretKey, paramsBundle), true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerShareContent callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerShareContent callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                JSONObject data = result.optJSONObject("data");
                if (success && data != null) {
                    ShareContent[] contents = new ShareContent[2];
                    // optJSONObject returns null when a key is missing or not an object, and that
                    // value is passed straight to the ShareContent constructor.
                    contents[0] = new ShareContent(data.optJSONObject("FACEBOOK"));
                    contents[1] = new ShareContent(data.optJSONObject("LINE"));
                    callback.onSuccess(1, contents);
                }
            }
        });
    }

    /**
     * Reports a completed share to the server and returns the "shareType" string from the reply's
     * data object, stored here in a variable named shareId.
     */
    public void requestServerShared(Activity activity, String postId, String shareType, Bundle paramsBundle, final ResultCallback<String> callback) {
        Bundle params = new Bundle();
        params.putAll(paramsBundle);

        // postId is sent only when it is non-empty, while shareType is always put in, even when
        // null.
        if (StringVerifyUtil.isNotEmpty(postId)) {
            params.putString("postId", postId);
        }
        params.putString("shareType", shareType);
        RequestEntity entity = getRequestEntity(secretKey, params);

        String url = appHost + "social/share";
        DoRequestUtil.getInstance().doPostRequest(activity, url, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerShared callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerShared callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                JSONObject data = result.optJSONObject("data");
                if (success && data != null) {
                    // The value read is the reply's "shareType" field; optString gives "" when
                    // that field is absent.
                    final String shareId = data.optString("shareType");
                    callback.onSuccess(1, shareId);
                }

            }
        });
    }

    /**
     * Loads the initial social state from "social/basic" and wraps the whole data object in a
     * SocialInfo before handing it to onSuccess.
     */
    public void requestServerSocialInitial(Activity activity, Bundle paramsBundle, final ResultCallback<SocialInfo> callback) {
        String url = appHost + "social/basic";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(secretKey, paramsBundle), true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerSocialInitial callbackError msg=" + error);
                callback.onError(10001, error);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerSocialInitial callbackSuccess result=" + StringVerifyUtil.objectToString(result));

                boolean success = SocialWebRequestUtil.this.paraseResultAndCallback(result, callback);

                JSONObject data = result.optJSONObject("data");
                if (success && data != null) {
                    SocialInfo socialInfo = new SocialInfo(data);
                    callback.onSuccess(1, socialInfo);
                }
            }
        });
    }

    /**
     * Called from the requestServerRewardList network callback, with the same success and data
     * checks as the inline handlers.
     */
    private void parseRewardList(JSONObject result, final ResultCallback<List<RewardItem>> callback) {
        boolean success = paraseResultAndCallback(result, callback);

        JSONObject data = result.optJSONObject("data");
        if (success && data != null) {
            // The list is created before the array is read, so a reply whose data has no
            // "reward_list" array still yields onSuccess with an empty list rather than no
            // callback.
            List<RewardItem> rewardItems = new ArrayList<RewardItem>();

            JSONArray rewardList = data.optJSONArray("reward_list");
            if (rewardList != null) {
                // Each element is read with optJSONObject, so a non-object entry gives null to the
                // RewardItem constructor instead of throwing, and items keep the server's order.
                for (int i = 0; i < rewardList.length(); i++) {
                    RewardItem item = new RewardItem(rewardList.optJSONObject(i));
                    rewardItems.add(item);
                }
            }
            callback.onSuccess(1, rewardItems);
        }
    }

    /**
     * Called from requestServerRewardRecord; same flow as parseRewardList, but it reads the
     * "record_list" array into RewardRecordItem objects.
     */
    private void parseRewardRecordList(JSONObject result, final ResultCallback<List<RewardRecordItem>> callback) {
        boolean success = paraseResultAndCallback(result, callback);

        JSONObject data = result.optJSONObject("data");
        // As in parseRewardList, a missing "record_list" still gives onSuccess an empty list,
        // while a missing data object or a false success gives no onSuccess at all.
        if (success && data != null) {
            List<RewardRecordItem> rewardRecordItems = new ArrayList<RewardRecordItem>();

            JSONArray rewardList = data.optJSONArray("record_list");
            if (rewardList != null) {
                for (int i = 0; i < rewardList.length(); i++) {
                    RewardRecordItem item = new RewardRecordItem(rewardList.optJSONObject(i));
                    rewardRecordItems.add(item);
                }
            }
            callback.onSuccess(1, rewardRecordItems);
        }
    }


}
