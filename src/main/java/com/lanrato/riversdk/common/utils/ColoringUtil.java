/*
 * Builds the pressed/normal state backgrounds and text colors of the click-effect views.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds StateListDrawables and a ColorStateList that switch a view between a normal and a pressed
 * look. A StateListDrawable picks the first entry whose states all match, so each builder adds the
 * pressed entry first and the empty normal state set last. That last entry then works as the
 * catch-all fallback.
 */
public class ColoringUtil {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    /**
     * An empty state set matches every state, so it must be added last or it would shadow every
     * entry added after it.
     */
    private static final int[] STATE_NORMAL = {};

    /**
     * Plain colors: pressed, then focused, then (when asked) selected, otherwise normal.
     */
    public static Drawable createBackgroundDrawable(int normalColor, int pressedColor, int focusedColor, boolean withSelected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new ColorDrawable(pressedColor));
        drawable.addState(STATE_FOCUSED, new ColorDrawable(focusedColor));
        if (withSelected) {
            // Selected reuses the pressed color rather than a color of its own.
            drawable.addState(STATE_SELECTED, new ColorDrawable(pressedColor));
        }
        drawable.addState(STATE_NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * Same as the six-argument form with maskRadius 0, so the mask keeps square corners.
     */
    public static Drawable createContrastBackgroundDrawable(Context context, int normalColor, int pressedColor,
                                                           boolean withSelected, Drawable original) {
        return createContrastBackgroundDrawable(context, normalColor, pressedColor, withSelected, original, 0);
    }

    /**
     * The original drawable normally; when pressed (and selected, when asked) the same drawable
     * under a mask of the pressed color, rounded by maskRadius pixels.
     */
    public static Drawable createContrastBackgroundDrawable(Context context, int normalColor, int pressedColor,
                                                           boolean withSelected, Drawable original, int maskRadius) {
        // Two separate copies from the constant state let the normal entry take a color filter
        // without tinting the pressed base. When there is no constant state, both fall back to the
        // same original object, and the filter set below then applies to the pressed layer as
        // well.
        Drawable normal = original.getConstantState() != null
                ? original.getConstantState().newDrawable(context.getResources()).mutate() : original;
        Drawable pressedBase = original.getConstantState() != null
                ? original.getConstantState().newDrawable(context.getResources()).mutate() : original;
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(pressedColor);
        if (maskRadius > 0) {
            mask.setCornerRadius(maskRadius);
        }
        // Later layers of a LayerDrawable draw on top, so the mask covers the base. An opaque
        // pressedColor hides the base, and a translucent one tints it.
        LayerDrawable pressed = new LayerDrawable(new Drawable[]{pressedBase, mask});
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        if (withSelected) {
            drawable.addState(STATE_SELECTED, pressed);
        }
        // DST_OVER paints normalColor only behind the drawable's own pixels. It shows through
        // transparent areas and leaves opaque ones unchanged.
        normal.setColorFilter(normalColor, PorterDuff.Mode.DST_OVER);
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    public static ColorStateList createContrastStateColors(int normalColor, int pressedColor) {
        // Pressed, focused and selected all map to pressedColor, and any other state falls through
        // to the empty set and gets normalColor.
        return new ColorStateList(
                new int[][]{STATE_PRESSED, STATE_FOCUSED, STATE_SELECTED, STATE_NORMAL},
                new int[]{pressedColor, pressedColor, pressedColor, normalColor});
    }
}
