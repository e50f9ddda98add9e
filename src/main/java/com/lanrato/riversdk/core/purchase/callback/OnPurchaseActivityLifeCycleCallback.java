/*
 * Receives an activity's onActivityResult forwarded along with that activity.
 */
package com.lanrato.riversdk.core.purchase.callback;

import android.app.Activity;
import android.content.Intent;

/**
 * 模拟activity 结束的回调, 监听Activity onActivityResult
 */
public interface OnPurchaseActivityLifeCycleCallback {

    /**
     * Gets the same codes and intent the activity received.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
