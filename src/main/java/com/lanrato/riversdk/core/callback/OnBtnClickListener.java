/*
 * Button handlers for a dialog: confirm and cancel must be implemented, while never-show and the
 * payload confirm default to doing nothing.
 */
package com.lanrato.riversdk.core.callback;

public abstract class OnBtnClickListener {

    /**
     * 点击确认按钮事件
     */
    public abstract void onConfirm();

    /**
     * 点击取消按钮事件
     */
    public abstract void onCancel();

    /**
     * 点击Never Show按钮事件，游戏不回调此方法
     */
    public void onNeverShow() {
    }

    /**
     * 点击确认按钮事件
     */
    public void onConfirm(String payload) {
    }
}
