/*
 * Exit-game confirmation: show() builds a MaterialDialog from strings looked up by name, and each
 * button dismisses it and reports a result code through the callback. The button labelled with the
 * confirm string also ends the process on the main looper half a second later. The static instance
 * is used only as the object passed to RiverDataMonitor tracking.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;

/**
 * 退出游戏窗口
 */
public class ExitDialog {
    private static ExitDialog instance = new ExitDialog();

    /**
     * Shared by both buttons: result code -1 for the button labelled with the cancel string and 1
     * for the confirm one. The callback gets an empty map, and a null callback is skipped.
     */
    private static void handleButtonClick(Activity activity, MaterialDialog msgDialog, View view, int resultCode, SDKCallback callback) {
        // The click-timestamp tag on the view is reset to an empty string before the click is
        // tracked with the static instance as owner.
        view.setTag(ResourceUtils.getResourceId(activity, "river_data_monitor_tag_view_onclick_timestamp"), "");
        RiverDataMonitor.getInstance().trackViewClick(instance, view);
        msgDialog.dismiss();
        if (callback != null) {
            callback.onResult(resultCode, new HashMap<>(4));
        }
    }

    public static void show(final Activity activity, final SDKCallback callback) {
        // Nothing is shown, and no callback fires, when the activity is invalid or not in the
        // foreground.
        if (!CommonUtils.isValidActivity(activity)
                || !RiverSDKApplicationProxy.currentActivityInForeground()) {
            return;
        }

        RiverDataMonitor.getInstance().trackUIShow(instance);

        String msg   = ResourceUtils.getString(activity, "r1_sdk_exit_game_text");
        String negative = ResourceUtils.getString(activity, "r1_sdk_exit_game_cancel");
        String positive = ResourceUtils.getString(activity, "r1_sdk_exit_game_confirm");

        final MaterialDialog msgDialog = new MaterialDialog(activity);
        msgDialog.setMessage(msg)
                .setPositiveButton(negative, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RiverDataMonitor.getInstance().trackViewClick(this, view);
                        handleButtonClick(activity, msgDialog, view, -1, callback);
                    }
                })
                .setNegativeButton(positive, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RiverDataMonitor.getInstance().trackViewClick(this, view);
                        handleButtonClick(activity, msgDialog, view, 1, callback);
                        // Runs after handleButtonClick, so the caller has already received code 1
                        // before the delayed System.exit.
                        exitGame();
                    }
                });

        msgDialog.setCanceledOnTouchOutside(true);
        msgDialog.show();
    }

    static void exitGame() {
        scheduleExit();
    }

    private static Handler handler = new Handler(Looper.getMainLooper());
    private static void scheduleExit() {
        // System.exit(0) runs 500 ms later on the main looper, after the dismiss and the callback
        // have already returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }
}
