// Stand-in for the Facebook Android SDK (Messenger dialog): not the real library; shows nothing.
// It can "send" link and photo content, and answers each show with success and a post id
// "<current user id, or 0 without a login>_<current time in ms>".
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class MessageDialog extends FacebookDialogBase<Object, Sharer.Result> {

    public MessageDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    @Override
    protected Sharer.Result answer(Activity activity, Object content) {
        if (content == null || !canShow(content.getClass())) {
            throw new FacebookException("MessageDialog cannot show " + content);
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        String owner = token != null ? token.getUserId() : "0";
        return new Sharer.Result(owner + "_" + System.currentTimeMillis());
    }
}
