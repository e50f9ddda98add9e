/*
 * Abstract FrameLayout used as a screen tied to an activity. It declares hooks named after
 * activity lifecycle callbacks, each receiving the activity, plus onActivityResult for subclasses
 * to implement. onNewIntent and onBackPressed default to doing nothing. It also provides empty
 * TextWatcher defaults, click tracking through RiverDataMonitor, and helpers to close the activity
 * and mask password input.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public abstract class IView extends FrameLayout implements View.OnClickListener, TextWatcher {
    protected Activity mActivity;
    protected Bundle mBundle;

    public IView(Activity activity) {
        // Passes a fresh empty Bundle, so mBundle is never null when the view is built through
        // this constructor.
        this(activity, new Bundle());
    }

    public void closeActivity() {
        CommonUtils.closeActivity(mActivity);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        this.mActivity = activity;
        this.mBundle = bundle;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public void onNewIntent(Intent intent) {
    }

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public void onBackPressed() {
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
    }

    /**
     * The inflation constructors leave mActivity and mBundle unset, so getActivity() returns null
     * for views created this way.
     */
    public IView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Masks the characters with a PasswordTransformationMethod without changing the EditText's
     * input type; the typeface is set first so the masked text uses the default font.
     */
    public void setEditTextPwdInputType(EditText et) {
        // 以默认字体显示密文输入
        et.setTypeface(Typeface.DEFAULT);
        PasswordTransformationMethod passwordTransformationMethod = new PasswordTransformationMethod();
        et.setTransformationMethod(passwordTransformationMethod);
    }

}
