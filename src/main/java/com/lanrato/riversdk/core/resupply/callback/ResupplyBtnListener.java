/*
 * Button listener for resupply dialogs that also receives exceptions raised while showing them.
 */
package com.lanrato.riversdk.core.resupply.callback;

import com.lanrato.riversdk.core.callback.OnBtnClickListener;

/**
 * 补单弹框按钮监听
 */
public abstract class ResupplyBtnListener extends OnBtnClickListener {

    public abstract void onError(Exception e);
}
