/*
 * ImageView whose background changes while pressed, built from two optional custom attributes
 * looked up by name. Unlike the button it always sets a background, and a failure while reading
 * the attributes is only logged.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ColoringUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 实现点击时有灰色背景的ImageView
 */
public class ClickEffectedImageView extends ImageView {

    private static final String TAG = "ClickEffectedImageView";

    public ClickEffectedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickEffectedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            initView(context, attrs);
        } catch (Exception e) {
            //意外情况捕获处理
            LogHelper.w(TAG, "initView setBgError: " + e.getLocalizedMessage());
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceUtils.getStyleableArray(getContext(), "RiverClickEffectedAttrs"));
        int normalColorId = typedArray.getResourceId(ResourceUtils.getStyleableId(context, "RiverClickEffectedAttrs_riverNormalColor"), -1);
        int pressedColorId = typedArray.getResourceId(ResourceUtils.getStyleableId(context, "RiverClickEffectedAttrs_riverPressedColor"),-1);

        typedArray.recycle();

        //创建正常时的背景色
        int normalColor = 0;
        // Without a normal color the value stays 0, which is fully transparent, so only the
        // pressed state shows a color.
        if (normalColorId != -1) {
            normalColor = ContextCompat.getColor(context, normalColorId);
        }
        //创建按压时的背景色，默认浅灰
        int pressedColor = Color.LTGRAY;
        // The pressed color falls back to Color.LTGRAY when the attribute is absent; with neither
        // attribute set, the view is transparent normally and light gray while pressed.
        if (pressedColorId != -1) {
            pressedColor = ContextCompat.getColor(context, pressedColorId);
        }

        // Same call shape as the button's no-drawable branch, with the pressed color passed twice.
        setBackground(ColoringUtil.createBackgroundDrawable(normalColor, pressedColor, pressedColor, true));
    }


}
