/*
 * Contract for floating-view logic kept apart from the views: deprecated callback-based loading of
 * function lists, handling of menu-item and logo clicks that each return a boolean, the logo's
 * red-point state for a function, and recording of click statistics.
 */
package com.lanrato.riversdk.core.floatview.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

public interface IFloatViewPresenter {
    @Deprecated
    void getFunsList(final Context context,
                                final ResultCallback<FunctionInfo> callback);

    boolean onItemClick(final Activity activity,
                               final FunctionInfo functionInfo,
                               final MenuFunctionInfo menuFunctionInfo);

    boolean onLogoClick(Activity activity, FunctionInfo currfun);

    boolean getLogoRedPointState(FunctionInfo currFun);

    void statisticClick(Activity activity, String clickItem, String clickArea, String values);
}
