/*
 * Shared plumbing for the simple, non-award share classes. Each subclass constructor binds
 * socialAction to one platform. This base forwards activity results and disposal to that action
 * and builds the cancel and failure reports. Results reaching the SDK callback follow one pattern:
 * subclasses report 1 on success, this class reports -1 on cancel and passes the platform's code
 * through on failure, always with a message under msg.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.actions.SocialAction;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSimpleShare implements SimpleShare {

    /**
     * Assigned by every subclass constructor shown. The null checks below skip forwarding if it
     * was never set.
     */
    protected SocialAction socialAction;

    @Override
    public void dispose(Context context) {
        if (null != socialAction) {
            socialAction.dispose(context);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null != socialAction) {
            socialAction.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void handleCancelCallback(Context context, SDKCallback sdkCallback) {
        // The cancel message is the localized r1_user_cancel string resolved from the given
        // context, and the code is fixed at -1.
        String shareCancel = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> extras = new HashMap<>();
        extras.put("msg", shareCancel);
        sdkCallback.onResult(-1, extras);
    }

    public void handleFailedCallback(int errorCode, String msg, SDKCallback sdkCallback) {
        // errorCode is forwarded as given, so the caller sees the platform's own failure code.
        Map<String, String> extras = new HashMap<>();
        extras.put("msg", msg);
        sdkCallback.onResult(errorCode, extras);
    }
}
