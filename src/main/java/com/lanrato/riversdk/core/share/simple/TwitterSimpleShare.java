/*
 * Shares a link or a photo to Twitter through the inherited socialAction, which this class binds
 * to the Twitter platform, and reports the outcome to an SDKCallback. Before every share, the
 * consumer key and secret from SDK settings are loaded into PlatformInfo. For photos in apps
 * targeting API 29 or higher, the image is first copied to a file on a background executor and
 * shared through a FileProvider Uri. Success returns code 1 with a localized "msg". Errors fold
 * into onFailure, and failure and cancel go to base-class handlers.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.controler.DebugController;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TwitterSimpleShare extends BaseSimpleShare{
    public TwitterSimpleShare() {
        // One SocialAction per instance, fixed to Twitter and reused by both share paths.
        socialAction = new SocialAction().setPlatform(PlatformInfo.Platform.TWITTER);
    }
    @Override
    public void shareLink(Activity activity, String title, String iconUrl, final SDKCallback callback) {
        // Credentials must be pushed into PlatformInfo before share is called, so the share sees
        // the current key, secret and debug flag.
        applyTwitterCredentials(activity);

        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        // The iconUrl argument becomes the shared content URL; no separate icon field is set.
        shareContent.contentUrl = iconUrl;

        // Callbacks resolve strings against the application context rather than the activity.
        final Context appCtx = activity.getApplicationContext();
        socialAction.share(activity, shareContent, new SocialListener<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                // The ext map is dropped, and errors are reported exactly like failures.
                onFailure(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int failCode, String failMsg) {
                handleFailedCallback(failCode, failMsg, callback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(appCtx, callback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> result = new HashMap<>();
                result.put("msg", ResourceUtils.getString(appCtx, "r1_social_share_success"));
                // Result code 1 marks success; the map carries only the "msg" entry.
                callback.onResult(1, result);
            }
        });
    }

    @Override
    public void sharePhoto(final Activity activity, final String title, final Uri uriPath, final SDKCallback callback) {
        applyTwitterCredentials(activity);


        // From API 29 (scoped storage) the caller's Uri is copied into a local file and shared
        // through a FileProvider content Uri. Older targets pass the Uri through unchanged.
        if (activity.getApplicationInfo().targetSdkVersion >= 29) {
            // The copy runs on the SDK executor, so for this branch sharePhotoDirect and its
            // callbacks start from that worker thread, not the caller's.
            SDKExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String imgPath = FileUtil.saveFileForImgUri(activity, uriPath);
                    File shareFile = new File(imgPath);
                    if (shareFile.exists()) {
                        Uri uriShareFile = FileProvider.getUriForFile(activity, FileUtil.getFileProviderAuthority(activity), shareFile);
                        sharePhotoDirect(activity, title, uriShareFile,callback);
                    } else {
                        // Code 0 with a fixed message reports that the copy left no file on disk.
                        handleFailedCallback(0, "save image failed", callback);
                    }
                }
            });
        } else {
            sharePhotoDirect(activity, title, uriPath, callback);
        }

    }

    /**
     * Settings are reread on every call, so changed credentials take effect on the next share.
     */
    private void applyTwitterCredentials(Context context) {
        TwitterSettings twitterSettings = SDKInformation.getInstance().getTwitterSettings(context);
        PlatformInfo.setTwitter(twitterSettings.getConsumerKey(), twitterSettings.getConsumerSecret(), DebugController.isDebug());
    }

    private void sharePhotoDirect(Activity activity, String title, Uri uriPath, final SDKCallback callback) {
        final Context appCtx = activity.getApplicationContext();
        // Uses the share overload taking a title and a Uri instead of a ShareContent.
        socialAction.share(activity, title, uriPath, new SocialListener<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                onFailure(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int failCode, String failMsg) {
                handleFailedCallback(failCode, failMsg, callback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(appCtx, callback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> result = new HashMap<>();
                result.put("msg", ResourceUtils.getString(appCtx, "r1_social_share_success"));
                callback.onResult(1, result);
            }
        });
    }
}
