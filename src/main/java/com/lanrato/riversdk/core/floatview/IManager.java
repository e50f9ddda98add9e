/*
 * Abstract base for a floating-window controller: subclasses supply the lifecycle against a
 * Context or Activity, and the base keeps the current RoleData for them to read.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

public abstract class IManager {
    public static final String TAG = "IManager";
    /**
     * Null until setRoleData runs; the setter keeps the reference exactly as passed.
     */
    protected RoleData mRoleData;

    /**
     * 初始化
     *
     * @param context
     */
    public abstract void init(Context context);

    public abstract void destroy();

    /**
     * 显示悬浮窗
     *
     * @param activity
     */
    public abstract void show(Activity activity);

    /**
     * 隐藏悬浮窗
     *
     * @param activity
     */
    public abstract void hide(Activity activity);

    public RoleData getRoleData() {
        return mRoleData;
    }

    public void setRoleData(RoleData mRoleData) {
        this.mRoleData = mRoleData;
    }
}
