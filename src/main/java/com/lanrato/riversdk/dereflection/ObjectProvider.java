/*
 * Builds a fixed set of SDK objects from a fully qualified class name, so callers never need
 * reflection to instantiate them. One overload covers classes with no-argument constructors. The
 * other picks a constructor by comparing the type array against each known signature, then casts
 * params position by position into that constructor. A null result means the name is unknown or
 * the signature matches no branch. Callers must keep type and params the same length and in the
 * same order.
 */
package com.lanrato.riversdk.dereflection;

import android.app.Activity;
import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.GlobalSDKApplication;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;
import com.lanrato.riversdk.global.webview.view.GlobalSDKWebView;

public class ObjectProvider {

    /**
     * Returns a new instance through the no-argument constructor of one of three classes named by
     * full name. Any other name, including null, yields null, because equals is called on the
     * string literal.
     */
    public static Object provideObject(String className) {
        if("com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter".equals(className)) {
            return new GlobalJSPresenter();
        }
        if ("com.lanrato.riversdk.global.GlobalSDKApplication".equals(className)) {
            return new GlobalSDKApplication();
        }
        if("com.lanrato.riversdk.global.GlobalSDKApi".equals(className)) {
            return new GlobalSDKApi();
        }
        return null;
    }

    /**
     * Each entry in type is compared by exact Class identity. A subclass listed in type, such as a
     * concrete Activity subclass, matches no branch. Each entry in params must be an instance of
     * the type at the same position, or the cast throws ClassCastException.
     */
    public static Object provideObject(
            String className,
            Class<?>[] type,
            Object[] params) {

        // The three-entry signature is tested first. The two two-entry forms are told apart by
        // whether the second type is ProgressBar or Dialog.
        if ("com.lanrato.riversdk.global.webview.view.GlobalSDKWebView".equals(className)) {
            if (type.length == 3 && MutableContextWrapper.class == type[0]
                && ProgressBar.class == type[1] && Dialog.class == type[2]) {

                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) params[0];
                ProgressBar progressBar = (ProgressBar) params[1];
                Dialog dialog = (Dialog) params[2];

                return new GlobalSDKWebView(mutableContextWrapper, progressBar, dialog);
            }
            if (type.length == 2 && MutableContextWrapper.class == type[0]
                    && ProgressBar.class == type[1]) {

                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) params[0];
                ProgressBar progressBar = (ProgressBar) params[1];

                return new GlobalSDKWebView(mutableContextWrapper, progressBar);
            }
            if (type.length == 2 && MutableContextWrapper.class == type[0]
                    && Dialog.class == type[1]) {

                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) params[0];
                Dialog dialog = (Dialog) params[1];

                return new GlobalSDKWebView(mutableContextWrapper, dialog);
            }
            if (type.length == 1 && MutableContextWrapper.class == type[0]) {
                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) params[0];

                return new GlobalSDKWebView(mutableContextWrapper);
            }
        }
        if ("com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView".equals(className)) {
            if (type.length == 2 && Activity.class == type[0] && Bundle.class == type[1]) {

                Activity activity = (Activity) params[0];
                Bundle bundle = (Bundle) params[1];

                return new GlobalPurchaseView(activity, bundle);
            }
        }

        if ("com.lanrato.riversdk.global.login.view.GlobalLoginContentView".equals(className)) {
            if (type.length == 2 && Activity.class == type[0] && Bundle.class == type[1]) {

                Activity activity = (Activity) params[0];
                Bundle bundle = (Bundle) params[1];

                return new GlobalLoginContentView(activity, bundle);
            }
            if (type.length == 1 && Activity.class == type[0]) {

                Activity activity = (Activity) params[0];

                return new GlobalLoginContentView(activity);
            }
        }
        // Reached when the name is unknown or the type array fits none of the branches for that
        // class.
        return null;
    }

}
