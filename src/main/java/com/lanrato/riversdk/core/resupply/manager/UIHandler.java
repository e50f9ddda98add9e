/*
 * Shows the resupply dialogs: a purchase resupply notice, an in-game resupply notice and a
 * contact-service prompt. Each public method posts its work to the main thread through
 * SDKExecutorService, calls a private builder, and routes any exception to the listener's onError.
 * The builders first check the Activity with CommonUtils.isValidActivity and, when that check
 * fails, call onCancel instead of showing anything, so the listener still gets a callback when no
 * dialog can be shown.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.resupply.callback.ResupplyBtnListener;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

/**
 * 弹框交互处理类
 */
public class UIHandler {

    /**
     * Texts are passed as resource ids looked up by name; -1 is passed where the contact-service
     * dialog passes a second button label id.
     */
    private static void showPurchaseResupplyDialog(Activity activity, OnBtnClickListener clickListener) {
        if (CommonUtils.isValidActivity(activity)) {
            CommonDialogManager.INSTANCE.showResupplyDialog(
                    activity,
                    ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"),
                    ResourceUtils.getStringId(activity, "r1_sdk_confirm"),
                    -1,
                    clickListener);
        } else {
            // No dialog can be attached, so the listener is told the request was cancelled.
            clickListener.onCancel();
        }
    }

    /**
     * The try/catch runs inside the posted Runnable, so exceptions from building the dialog,
     * including ones thrown by the listener's own onCancel, are reported through onError.
     */
    public static void showReInGameDialog(final Activity activity, final ResupplyBtnListener clickListener) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showInGameResupplyDialog(activity, clickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    clickListener.onError(e);
                }
            }
        });
    }

    public static void showRemindDialog(final Activity activity, final ResupplyBtnListener clickListener) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showContactServiceDialog(activity, clickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    clickListener.onError(e);
                }

            }
        });
    }

    public static void showResupplyDialog(final Activity activity, final ResupplyBtnListener clickListener) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showPurchaseResupplyDialog(activity, clickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    clickListener.onError(e);
                }

            }
        });
    }

    /**
     * 显示联系客服弹框
     */
    private static void showContactServiceDialog(Activity activity, ResupplyBtnListener clickListener) {
        // Two buttons, contact service and retry later, both given as string resource ids.
        if (CommonUtils.isValidActivity(activity)) {
            CommonDialogManager.INSTANCE.showResupplyDialog(
                    activity,
                    ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"),
                    ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                    ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                    clickListener);
        } else {
            clickListener.onCancel();
        }
    }

    /**
     * Unlike the other builders, this one creates a ResupplyDialog directly, passes the content as
     * resolved text from getString rather than an id, and passes false to setCanceled.
     */
    private static void showInGameResupplyDialog(Activity activity, ResupplyBtnListener clickListener) {
        if (CommonUtils.isValidActivity(activity)) {
            ResupplyDialog inGameDialog = new ResupplyDialog(activity);
            inGameDialog
                    .setCanceled(false)
                    .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, clickListener)
                    .show();
        } else {
            clickListener.onCancel();
        }
    }

}
