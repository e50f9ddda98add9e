/*
 * Routes social-platform requests (friend lists, invites, gifts, sharing, social center, file
 * upload, activity results and disposal) from a SocialAction to the SocialHandler for that
 * action's platform. Every public method follows the same path. It rejects a null action and, for
 * calls that take an Activity, an activity that CommonUtils.isValidActivity refuses. It then asks
 * the SOCIAL config helper whether the platform passes checked. Finally it looks the handler up in
 * SOCIAL_HANDLER_MAP by that platform, casts it to SocialHandler and forwards the call with the
 * platform's entry from PlatformInfo.APPID_CONFIGS. The router keeps no per-call state, and one
 * shared instance serves all callers.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.RiverComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Process-wide router; the handler map and the config helper it consults are inherited from
 * RiverComponentHandler.
 */
public class RiverSocialHandler extends RiverComponentHandler {


    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked first check also sees
     * a fully constructed object.
     */
    private volatile static RiverSocialHandler instance;

    /**
     * Private so that getInstance is the only way to obtain the router.
     */
    private RiverSocialHandler() {
    }

    public static RiverSocialHandler getInstance() {
        // Fast path without locking once the instance exists.
        if (instance == null) {
            synchronized (RiverSocialHandler.class) {
                // Re-checked under the class lock because another thread may have created the
                // instance while this one waited; without it two routers could be built.
                if (instance == null) {
                    instance = new RiverSocialHandler();
                }
            }
        }
        return instance;
    }

    public void dispose(Context context, SocialAction action) {
        // Unlike the other routes, dispose forwards only the context, not the platform's app
        // configuration, and does not validate it.
        if(action == null || !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).dispose(context);
    }

    public void getInGameFriendsInfo(Context context, SocialAction action, SocialListener<Bundle[]> listener){
        // A rejected request (null action, or a platform that fails checked) returns without
        // touching the listener, so a caller waiting on it is never notified. The handler receives
        // the PlatformConfig stored under the same platform key used for the handler lookup.
        if (action == null || !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).getInGameFriendsInfo(context, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()),listener);

    }

    public void getInvitableFriendsInfo(Context context, SocialAction action, SocialListener<Bundle[]> listener) {
        if(action == null || !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).getInvitableFriendsInfo(context, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()),listener);
    }

    public void inviteFriends(Activity activity, SocialAction action, String titleContent, String msgContent, String[] toUserList, SocialListener<Bundle> socialListener) {
        // Calls that may open UI also require a valid activity. The activity check runs before the
        // config check, so an invalid activity short-circuits it.
        if(action == null || !CommonUtils.isValidActivity(activity) || !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).inviteFriends(activity, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()), titleContent, msgContent, toUserList, socialListener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, SocialAction action) {
        // No activity check here. requestCode, resultCode and data go to the platform handler
        // unchanged, so the host must pass results through an action set to the platform that
        // started the request.
        if (action == null || !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).onActivityResult(activity, requestCode, resultCode, data);
    }

    public void sendGift(Activity activity, SocialAction action, String titleContent, String msgContent, String objectId, String[] toUserList, SocialListener<Bundle> socialListener) {
        // Same gating as inviteFriends; objectId and toUserList are passed through without
        // inspection.
        if (action == null || !CommonUtils.isValidActivity(activity) || !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).sendGift(activity, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()), titleContent, msgContent, objectId, toUserList, socialListener);
    }

    public void share(final Activity activity, SocialAction action, Uri uri, final SocialListener<Bundle> socialListener) {
        // The three share overloads differ only in payload: a bare Uri, a message plus picture
        // Uri, or a ShareContent. Each maps to the SocialHandler share method taking the same
        // payload shape.
        if (action == null || !CommonUtils.isValidActivity(activity) ||  !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).share(activity, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()), uri, socialListener);
    }

    public void showSocialCenter(Activity activity, SocialAction action) {
        // The activity is validated before the config check, in a separate condition; the outcome
        // is the same as the combined checks elsewhere.
        if(action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }

        // Held weakly so the anonymous listener below does not keep the activity reachable;
        // activityRef.get() yields null once the activity has been collected.
        final WeakReference<Context> activityRef = new WeakReference<>(activity);
        if(!getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }
        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).showSocialCenter(activity, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()) ,
                new SocialListener<Bundle>() {
                    // The caller supplies no listener for the social center; this built-in one
                    // reports outcomes only as toasts, and success gives no feedback at all.
                    @Override
                    public void onSuccess(Bundle result) {
                    }

                    @Override
                    public void onCancel() {
                        // Cancel shows fixed text rather than a message from the handler.
                        ToastUtil.toastByData(activityRef.get(), "user cancel!");
                    }

                    @Override
                    public void onError(int errCode ,String msg, Map<String, Object> data) {
                        // Error and failure both toast the handler's msg; errCode and data are
                        // dropped.
                        ToastUtil.toastByData(activityRef.get(), msg);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        ToastUtil.toastByData(activityRef.get(), msg);
                    }
                }
        );
    }

    public void uploadFile2PlatServer(Activity activity , String filePath, SocialAction action, final SocialListener<Bundle> socialListener){
        // filePath is forwarded as given; the router does not check it.
        if (action == null || !CommonUtils.isValidActivity(activity) || !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).uploadFile2PlatServer(activity, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()), filePath, socialListener);
    }

    public void share(final Activity activity, SocialAction action, String msg, Uri picUri, final SocialListener<Bundle> socialListener) {
        if(action == null || !CommonUtils.isValidActivity(activity)  ||  !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).share(activity, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()), msg, picUri, socialListener);
    }

    public void share(final Activity activity, SocialAction action, ShareContent shareContent, final SocialListener<Bundle> socialListener) {
        // Same gating as the other share overloads; the router hands the ShareContent on without
        // reading it.
        if(action == null || !CommonUtils.isValidActivity(activity) || !getConfigHelper(ComponentType.SOCIAL).checked(action.getPlatform())) {
            return;
        }

        ((SocialHandler) SOCIAL_HANDLER_MAP.get(action.getPlatform())).share(activity, PlatformInfo.APPID_CONFIGS.get(action.getPlatform()), shareContent, socialListener);
    }
}
