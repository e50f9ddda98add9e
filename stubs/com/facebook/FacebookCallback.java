// Stand-in for the Facebook Android SDK: not the real library; the result listener of login and
// of the share, message and game request dialogs.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
