/*
 * Shows a short toast at the top center, using a layout and text view found by resource name at
 * construction. show(String) sets the text and displays it only for non-empty text and a usable
 * Activity.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

public class WelcomeToast extends Toast{

    private View mContentView;
    private TextView mTvWelcome;
    private Context mContext;

    public WelcomeToast(Context context, String layoutResName, String tvTitleResName) {
        super(context);
        this.mContext = context;
        init(layoutResName,tvTitleResName);
    }

    private void init(String layoutResName, String tvTitleResName){
        mContentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, layoutResName), null);
        mTvWelcome = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(mContext,tvTitleResName));
        // Fixed at 500 pixels regardless of screen density.
        mTvWelcome.setWidth(500);
        setView(mContentView);
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void show(String content){
        // Empty text shows nothing.
        if(StringVerifyUtil.isEmpty(content)){
            return;
        }
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        if(mTvWelcome != null && CommonUtils.isValidActivity((Activity) this.mContext)){
            mTvWelcome.setText(content);
            super.show();
        }
    }
}
