/*
 * Abstract base for purchase screens hosted by an activity. Every lifecycle callback and back
 * press is passed on to a PurchasePresenter created with the view, which does the actual purchase
 * work. purchase takes the registered purchase callback, unregisters it and hands it, together
 * with the view's bundle, to the presenter. The view also owns an animator that makes an image
 * blink, which onDestroy cancels.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.Map;

public abstract class PurchaseView extends IView {

    public static final String TAG = "PurchaseView";
    public static final String PURCHASEINFO = "PURCHASEINFO";
    public static final String API_KEY = "API_KEY";
    protected final BasePurchasePresenter presenter = new PurchasePresenter();  //实现视图，数据同步


    /**
     * @param activity 上下文
     * @param bundle   数据
     */
    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }


    /**
     * Uses INVISIBLE rather than GONE, so the view keeps its place in the layout while hidden.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // The animator is cancelled before the presenter is torn down so the endless animation
        // stops with the screen.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        if (presenter != null) {
            presenter.onDestroy(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (presenter != null) {
            presenter.onPause(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (presenter != null) {
            presenter.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (presenter != null) {
            presenter.onResume(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (presenter != null) {
            presenter.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (presenter != null) {
            presenter.onStop(activity);
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (presenter != null) {
            presenter.onCreate(activity);
        }

    }

    @RiverLogger
    protected void purchase(Activity activity) {
        LogHelper.d(TAG, "purchase activity=" + activity);
        if (presenter != null) {
            // If no purchase callback is registered, the anonymous fallback is passed as the
            // default; it only logs the status code and the msg entry of the extras.
            SDKCallback sdkCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                    new SDKCallback() {
                        @Override
                        public void onResult(int statusCode, Map<String, String> extras) {
                            LogHelper.e(TAG, "purchase callback is null!! the purchase statusCode:" + statusCode + " the purchase msg:" + extras.get("msg"));
                        }
                    });
            // 支付回调只使用一次，取出后移除callback对象
            SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
            // The callback was removed from SDKCallbackInstance just before this call, so a second
            // purchase without registering again gets the logging fallback rather than the earlier
            // callback.
            presenter.startPurchase(activity, mBundle, sdkCallback);
        }
    }

    /**
     * Holds only the animator from the most recent showAnim call, which is the one onDestroy
     * cancels.
     */
    private ObjectAnimator objectAnimator;

    protected void showAnim(ImageView iv) {
        showAnim(iv, true);
    }

    protected void showAnim(ImageView iv, Boolean isShow) {
        if (Boolean.FALSE.equals(isShow)) {
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
            return;
        }
        // Fades the image from fully opaque to transparent over 800 ms; REVERSE with INFINITE
        // repeats makes it fade back and forth until cancelled.
        objectAnimator = ObjectAnimator.ofFloat(iv, "alpha", 1F, 0F);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setDuration(800L);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
    }

}
