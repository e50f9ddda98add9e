/*
 * Gives game code a per-platform handle for social calls. The caller sets the target platform,
 * then each method hands this object to the RiverSocialHandler singleton, which reads the platform
 * back through getPlatform to choose the handler and its configuration. No work happens here, so
 * results arrive only through the listeners, and the platform must be set first or the router has
 * nothing to resolve.
 */
package com.lanrato.riversdk.core.social.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.RiverSocialHandler;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * Holds no state but the platform, so one instance can be reused for repeated calls to the same
 * platform.
 */
public class SocialAction {
    public static final String TAG = "SocialAction";

    /**
     * Null until setPlatform is called; the router uses it both for the config check and for both
     * map lookups.
     */
    private PlatformInfo.Platform platform;

    public void dispose(Context context) {
        RiverSocialHandler.getInstance().dispose(context, this);
    }

    public void getInGameFriendsInfo(Context context, SocialListener<Bundle[]> listener) {
        RiverSocialHandler.getInstance().getInGameFriendsInfo(context, this, listener);
    }

    public void getInvitableFriendsInfo(Context context, SocialListener<Bundle[]> listener){
        RiverSocialHandler.getInstance().getInvitableFriendsInfo(context, this, listener);
    }

    public PlatformInfo.Platform getPlatform() {
        return this.platform;
    }

    public void inviteFriends(Activity activity, String titleContent, String msgContent, String[] toUserList, SocialListener<Bundle> listener) {
        RiverSocialHandler.getInstance().inviteFriends(activity, this, titleContent, msgContent, toUserList, listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The action goes last here, matching the parameter order of the router's activity-result
        // method.
        RiverSocialHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void sendGift(Activity activity, String titleContent, String msgContent, String objectId, String[] toUserList, SocialListener<Bundle> listener) {
        RiverSocialHandler.getInstance().sendGift(activity, this, titleContent, msgContent, objectId, toUserList, listener);
    }

    /**
     * Returns this so creation and platform selection chain, e.g. new
     * SocialAction().setPlatform(p).share(activity, uri, listener).
     */
    public SocialAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public void share(Activity activity, Uri imgUri, SocialListener<Bundle> listener) {
        RiverSocialHandler.getInstance().share(activity, this, imgUri, listener);
    }

    public void showSocialCenter(Activity activity) {
        RiverSocialHandler.getInstance().showSocialCenter(activity, this);
    }

    public void uploadFile2PlatServer(Activity activity , String filePath, SocialListener<Bundle> socialListener) {
        // The router takes filePath before the action, so the argument order differs from the
        // other forwards.
        RiverSocialHandler.getInstance().uploadFile2PlatServer(activity, filePath, this, socialListener);
    }

    public void share(Activity activity, String msg, Uri picUri, SocialListener<Bundle> socialListener) {
        RiverSocialHandler.getInstance().share(activity, this, msg, picUri, socialListener);
    }

    public void share(Activity activity, ShareContent shareContent, SocialListener<Bundle> socialListener) {
        RiverSocialHandler.getInstance().share(activity, this, shareContent, socialListener);
    }

}
