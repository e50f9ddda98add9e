/*
 * Plain message dialog built in code: optional title, message or custom content view, and up to two
 * buttons (positive on the right, negative on the left). A button click passes the clicked button
 * view to its listener and does not close the dialog; listeners call dismiss() themselves.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Setters only record values; the view tree is built once, on the first show(), from whatever was
 * set by then. Because mBuilt stops any rebuild, a title, message or button changed after the
 * first show() never appears. A button whose listener is null dismisses the dialog on click.
 */
public class MaterialDialog extends BaseDialog {

    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mContentView;
    private CharSequence mPositiveText;
    private View.OnClickListener mPositiveListener;
    private CharSequence mNegativeText;
    private View.OnClickListener mNegativeListener;
    /**
     * Set after the first show() has installed the built view, so later show() calls just
     * redisplay it.
     */
    private boolean mBuilt;

    public MaterialDialog(Activity activity) {
        super(activity);
    }

    public MaterialDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Overrides Dialog's setTitle(int) and returns void, so it cannot be chained. It stores the
     * text for the title line inside the built view instead of setting a window title.
     */
    @Override
    public void setTitle(int resId) {
        mTitle = getContext().getString(resId);
    }

    public MaterialDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        mMessage = getContext().getString(resId);
        return this;
    }

    /**
     * Stores the view rather than installing it, so calling setContentView directly does not
     * replace the built layout; show() installs the root through super.setContentView.
     */
    @Override
    public void setContentView(View view) {
        mContentView = view;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }

    @Override
    public void show() {
        // The content view is installed before super.show() so the dialog never appears empty.
        if (!mBuilt) {
            super.setContentView(buildView());
            if (getWindow() != null) {
                // Clears the window's own background so only the white root layout shows.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mBuilt = true;
        }
        super.show();
    }

    /**
     * Converts dp to pixels for this screen, truncating: at a density of 2.0, dp(24) gives 48 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(24), dp(20), dp(24), dp(12));
        root.setMinimumWidth(dp(280));
        // TextUtils.isEmpty treats both null and "" as no title, so no title line is added.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = new TextView(getContext());
            title.setText(mTitle);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(0, 0, 0, dp(12));
            root.addView(title);
        }
        // A custom content view wins over the message, which is then ignored.
        if (mContentView != null) {
            // A view can have only one parent, and addView throws on a view that is still
            // attached, so it is first detached from its old parent.
            if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
            root.addView(mContentView);
        } else if (!TextUtils.isEmpty(mMessage)) {
            TextView message = new TextView(getContext());
            message.setText(mMessage);
            message.setTextColor(Color.DKGRAY);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            root.addView(message);
        }
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        // The negative button is added first, so it sits left of the positive one, and END gravity
        // pushes both to the right. A null text means no button, while "" still creates an empty
        // one.
        if (mNegativeText != null) {
            buttons.addView(makeButton(mNegativeText, mNegativeListener));
        }
        if (mPositiveText != null) {
            buttons.addView(makeButton(mPositiveText, mPositiveListener));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private Button makeButton(CharSequence text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked Button is passed on; with no listener the click dismisses the
                // dialog.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }
}
