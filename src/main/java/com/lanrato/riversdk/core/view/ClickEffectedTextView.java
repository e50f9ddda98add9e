/*
 * TextView that changes its text color, not its background, while pressed, using the same custom
 * attribute set as the other click-effect views. Errors while reading the attributes are logged
 * instead of stopping inflation.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ColoringUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;

public class ClickEffectedTextView extends TextView {

    private static final String TAG = "ClickEffectedTextView";

    public ClickEffectedTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClickEffectedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            initView(context, attrs);
        } catch (Exception e) {
            //捕获异常，防止崩溃
            LogHelper.w(TAG, "initView setBgError: " + e.getMessage());
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        //设置自定义样式
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceUtils.getStyleableArray(getContext(), "RiverClickEffectedAttrs"));
        // These are resource ids, not colors; -1 means the attribute is missing.
        int normalColorInt = typedArray.getResourceId(ResourceUtils.getStyleableId(context, "RiverClickEffectedAttrs_riverNormalColor"), -1);
        int pressedColorInt = typedArray.getResourceId(ResourceUtils.getStyleableId(context, "RiverClickEffectedAttrs_riverPressedColor"),-1);

        typedArray.recycle();

        // Both colors are required; if either is missing, the text color from XML or the style is
        // left untouched.
        if (pressedColorInt == -1 || normalColorInt == -1) {
            return;
        }

        // Ids are resolved to color ints only after both are known to exist, so
        // ContextCompat.getColor is never called with -1 here.
        int pressedColor = ContextCompat.getColor(context, pressedColorInt);
        int normalColor = ContextCompat.getColor(context, normalColorInt);

        setTextColor(ColoringUtil.createContrastStateColors(normalColor, pressedColor));
    }
}
