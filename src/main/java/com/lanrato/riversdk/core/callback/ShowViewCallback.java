/*
 * Show and dismiss notifications for a view; the inherited onResult stays a no-op.
 */
package com.lanrato.riversdk.core.callback;

public abstract class ShowViewCallback extends BaseCallback {
    public abstract void onViewShow();

    public abstract void onViewDismiss();
}
