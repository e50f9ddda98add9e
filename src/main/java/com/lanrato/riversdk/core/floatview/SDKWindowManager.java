/*
 * Wraps the system WindowManager to place floating views on screen, and checks or requests the
 * overlay permission those views need. The manager is fetched once at construction, and adding,
 * updating and removing views all go through that one instance. getLayoutParams builds the overlay
 * parameters those calls expect. A typical caller checks hasPermission and, if it is missing, asks
 * for it through the dialog or doApplyPermission; it then adds its view and moves it with
 * updateLayout.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.permissions.floatwindow.FloatWindowPermissionsUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

@Deprecated
public class SDKWindowManager {

    public static final String TAG = "SDKWindowManager";

    private WindowManager windowManager;

    /**
     * The stored manager comes from the application context, not from the caller's Activity.
     */
    public SDKWindowManager(Context context) {
        getWindowManager(context.getApplicationContext());
    }

    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        if (view == null || params == null) {
            return;
        }
        // Errors from the system call, such as adding a view that is already attached, are logged
        // and swallowed, so callers get no signal of failure.
        try {
            if (null != windowManager) {
                windowManager.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }

    /**
     * 移除悬浮View
     *
     * @param view
     */
    public void removeView(View view) {
        if (view == null) {
            return;
        }
        if (null != windowManager) {
            // Removes the view synchronously, so it is detached before this method returns.
            windowManager.removeViewImmediate(view);
        }
    }

    /**
     * 更新窗口的位置等数据
     *
     * @param view
     * @param lp
     */
    public void updateLayout(View view, LayoutParams lp) {
        if (view == null || lp == null) {
            return;
        }
        // Updating a view that was never added throws; the catch then adds it with the same params
        // and applies them again, so this call also works as a first show. Exceptions thrown
        // inside the catch are not caught here.
        try {
            windowManager.updateViewLayout(view, lp);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
            // 当window没addView时,但是调用了updateViewLayout,执行下面逻辑
            windowManager.addView(view, lp);
            windowManager.updateViewLayout(view, lp);
        }
    }

    /**
     * 获取默认的悬浮窗口LayoutParams
     *
     * @param width
     * @param height
     * @return LayoutParams
     */
    public WindowManager.LayoutParams getLayoutParams(int width, int height) {
        WindowManager.LayoutParams params = getLayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        return params;
    }

    /**
     * 获取默认的悬浮窗口LayoutParams
     *
     * @param width
     * @param height
     * @param gravity
     * @return LayoutParams
     */
    public WindowManager.LayoutParams getLayoutParams(int width, int height, int gravity) {
        LayoutParams params = new WindowManager.LayoutParams();

        // The overlay type depends on the API level: 26 and up get TYPE_APPLICATION_OVERLAY,
        // exactly 25 gets TYPE_PHONE, and anything lower uses TYPE_TOAST. For example, a device on
        // API 24 gets TYPE_TOAST.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
            params.type = LayoutParams.TYPE_PHONE;
        } else {
            params.type = LayoutParams.TYPE_TOAST;
        }
        params.format = PixelFormat.RGBA_8888;
        // The window is not focusable, so key and input-method events keep going to the window
        // underneath. The no-limits and in-screen flags let the view be laid out up to and past
        // the screen edges.
        params.flags = LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.alpha = 1.0f;
        params.gravity = gravity;
        params.width = width;
        params.height = height;
        // Offsets are measured from the gravity corner, so with the default gravity the view
        // starts at the top-left.
        params.x = 0;
        params.y = 0;
        params.setTitle(String.valueOf(android.R.attr.type));

        return params;
    }

    /**
     * 判断是否有权限
     *
     * @param context
     * @return true or false
     */
    public boolean hasPermission(Context context) {
        boolean hasPermission = false;
        // Below API 25 no check is made and permission is taken as granted; if the check throws,
        // false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                hasPermission = FloatWindowPermissionsUtils.checkPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "hasPermission error:" + e);
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * 申请权限
     *
     * @param context
     */
    public void doApplyPermission(Context context) {
        try {
            FloatWindowPermissionsUtils.applyPermission(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 显示悬浮窗权限弹窗提示
     *
     * @param activity             上下文
     * @param contentMessage       弹窗内容
     * @param cannelMessage        取消按钮文本
     * @param comfirmMessage       确定按钮文本
     * @param onBtnClickCormfirmLi 按钮点击回调
     */
    public void showApplyPermissionDialog(final Activity activity, String contentMessage, String cannelMessage, String comfirmMessage, OnBtnClickListener onBtnClickCormfirmLi) {
        new ApplyPermissionDialog.Builder()
                .setCancelText(cannelMessage)
                .setComfirmText(comfirmMessage)
                .setContent(contentMessage)
                .setOnBtnClickListener(onBtnClickCormfirmLi)
                .build(activity)
                .show();
    }
}
