/*
 * Supplies the default behaviour for every operation that RiverSocialHandler forwards, so a
 * platform subclass overrides only what it supports. Unsupported calls that carry a platform
 * config log a warning naming appInfo.getName() and return, while dispose and onActivityResult do
 * nothing. None of the defaults calls the listener, so a caller on a platform without an override
 * gets no callback.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * Abstract, so only platform subclasses are instantiated, each overriding the operations that its
 * platform offers.
 */
public abstract class SocialHandler implements ComponentHandler {

    /**
     * Log tag for the unsupported-operation warnings.
     */
    private static final String TAG = "SocialHandler";

    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig appInfo, SocialListener<Bundle[]> listener){
        // appInfo must be non-null here because its name is read to build the warning.
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support getInGameFriendsInfo!!");
    }

    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig appInfo, SocialListener<Bundle[]> socialListener) {
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support getInvitableFriendsInfo!!");
    }

    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig appInfo, String titleContent, String msgContent, String[] toUserList, SocialListener<Bundle> socialListener) {
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support inviteFriends!!");
    }

    /**
     * A silent no-op, with no warning, because the router calls it for every platform that passes
     * the config check.
     */
    public void dispose(Context context) {

    }

    /**
     * Also silent; requestCode, resultCode and data are ignored unless a subclass overrides this.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void sendGift(Activity activity, PlatformInfo.PlatformConfig appInfo, String titleContent, String msgContent, String objectId, String[] toUserList, SocialListener<Bundle> socialListener) {
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support sendGift!!");
    }

    /**
     * The three share overloads each need their own override; a subclass supporting one payload
     * shape still logs for the other two.
     */
    public void share(Activity activity, PlatformInfo.PlatformConfig appInfo, Uri picUri, SocialListener<Bundle> socialListener) {
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support share!!");
    }

    public void showSocialCenter(Activity activity, PlatformInfo.PlatformConfig appInfo, SocialListener<Bundle> socialListener) {
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support showSocialCenter!!");
    }

    public void uploadFile2PlatServer(Activity activity, PlatformInfo.PlatformConfig appInfo, String filePath, SocialListener<Bundle> socialListener){
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support uploadFile2PlatServer!!");
    }

    public void share(Activity activity, PlatformInfo.PlatformConfig appInfo, String msg, Uri picUri, SocialListener<Bundle> socialListener) {
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support share!!");
    }

    public void share(Activity activity, PlatformInfo.PlatformConfig appInfo, ShareContent shareContent, SocialListener<Bundle> socialListener) {
        LogHelper.w(TAG, "the platform[" + appInfo.getName() + "] not support share!!");
    }

    /**
     * Defaults to false; a subclass that implements sharing reports it by overriding this,
     * separately from the share methods themselves.
     */
    public boolean isSupportShare() {
        return false;
    }
}
