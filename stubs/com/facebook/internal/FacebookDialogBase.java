// Stand-in for the Facebook Android SDK: not the real library. A dialog of the stand-in shows
// nothing: show() answers the registered callback with the subclass's result right away, on the
// main thread (at once when called there), or with onError when the subclass cannot handle the
// content.
package com.facebook.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(CONTENT content) {
        final FacebookCallback<RESULT> target = callback;
        Runnable answer;
        try {
            final RESULT result = answer(activity, content);
            answer = () -> {
                if (target != null) {
                    target.onSuccess(result);
                }
            };
        } catch (final FacebookException e) {
            answer = () -> {
                if (target != null) {
                    target.onError(e);
                }
            };
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            answer.run();
        } else {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }

    /** The result that the dialog gives for this content; throws FacebookException when it cannot. */
    protected abstract RESULT answer(Activity activity, CONTENT content);
}
