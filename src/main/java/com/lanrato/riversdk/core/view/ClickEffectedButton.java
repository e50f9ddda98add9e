/*
 * Button that builds its own pressed-state background from custom XML attributes looked up by name
 * through ResourceUtils. Any exception while reading them is logged as a warning, and the button
 * keeps the background its style gave it.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ColoringUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 实现点击时有按压背景的button
 */
public class ClickEffectedButton extends Button {

    private static final String TAG = "ClickEffectedButton";

    public ClickEffectedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickEffectedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            initView(context, attrs);
        } catch (Exception e) {
            //意外情况捕获处理
            LogHelper.w(TAG, "initView setBgError: " + e.getLocalizedMessage());
        }
    }

    /**
     * The pressed color decides everything: without it no background is set. With a normal
     * drawable, a contrast drawable is built from it and both colors, rounded by maskRadius when
     * that is positive. Without a drawable, a plain color background is built from the normal and
     * pressed colors.
     */
    private void initView(Context context, AttributeSet attrs) {
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceUtils.getStyleableArray(getContext(), "RiverClickEffectedAttrs"));
        Drawable normalDrawable = typedArray.getDrawable(ResourceUtils.getStyleableId(context, "RiverClickEffectedAttrs_riverNormalDrawable"));
        // -1 marks an attribute that was not given in XML.
        int normalColorId = typedArray.getResourceId(ResourceUtils.getStyleableId(context, "RiverClickEffectedAttrs_riverNormalColor"), -1);
        int pressedColorId = typedArray.getResourceId(ResourceUtils.getStyleableId(context, "RiverClickEffectedAttrs_riverPressedColor"),-1);
        int maskRadius = typedArray.getLayoutDimension(ResourceUtils.getStyleableId(context, "RiverClickEffectedAttrs_riverMaskRadius"),-1);

        // Recycled before the colors are resolved, since only the ids, the drawable and the radius
        // are needed afterwards.
        typedArray.recycle();

        //如果自定义属性
        if (pressedColorId != -1) {
            int normalColor = normalColorId != -1 ? ContextCompat.getColor(context, normalColorId) : Color.TRANSPARENT;
            int pressedColor = ContextCompat.getColor(context, pressedColorId);
            if (normalDrawable != null) {
                // The early return keeps the unrounded call below from overwriting the rounded
                // background.
                if (maskRadius > 0) {
                    setBackground(ColoringUtil.createContrastBackgroundDrawable(context, normalColor, pressedColor, true, normalDrawable, maskRadius));
                    return;
                }
                setBackground(ColoringUtil.createContrastBackgroundDrawable(context, normalColor, pressedColor, true, normalDrawable));
            }else {
                //创建正常和按压时的背景图,没有圆角
                if (normalColorId != -1) {
                    setBackground(ColoringUtil.createBackgroundDrawable(normalColor, pressedColor, pressedColor, true));
                }
            }
        }
    }

}
