/*
 * Shows a non-cancelable progress dialog whose layout, r1_sdk_dialog_progress, is inflated in
 * onCreate, with its circular progress bar tinted by a theme color shared by every instance.
 * showDialog shows it only when CommonUtils.isValidActivity accepts the activity, and hideDialog
 * dismisses it only while it is showing.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;

public class SDKProgressDialog extends com.lanrato.riversdk.core.view.BaseDialog {

    private static final String TAG = "SDKProgressDialog";
    private Activity mActivity;
    private ProgressBarCircularIndeterminate mProgressBar;
    /**
     * Static, so one setThemeColor call applies to every dialog; 0 means the bar keeps its layout
     * background.
     */
    private static int mThemeColor;

    public SDKProgressDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * Relies on mProgressBar, which is only assigned in onCreate, so it is called from there.
     */
    private void setProgressBarColor() {
        if (mThemeColor != 0) {
            mProgressBar.setBackgroundColor(mThemeColor);
        }
    }

    /**
     * The color is read in onCreate, so a dialog that has already been created keeps its earlier
     * color.
     */
    public static void setThemeColor(int color) {
        mThemeColor = color;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cannot close it; only hideDialog or dismiss does.
        setCancelable(false);
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "r1_sdk_dialog_progress"), null);
        setContentView(view);

        mProgressBar = (ProgressBarCircularIndeterminate) view.findViewById(
                ResourceUtils.getResourceId(mActivity, "progressBarCircularIndetermininate"));

        setProgressBarColor();
    }

    public void showDialog() {
        if (CommonUtils.isValidActivity(mActivity)) {
            show();
        }
    }

}
