/*
 * Looks up the SDK's resources by name in the app's package, so that code does not depend on the
 * generated R class of whatever app bundles the SDK. Every get*Id returns 0 when no resource of
 * that name and type exists.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    /**
     * Attributes of the styleables the SDK reads, used when the app's R$styleable is not there.
     */
    private static final Map<String, String[]> STYLEABLE_ATTRS = new HashMap<String, String[]>();

    static {
        STYLEABLE_ATTRS.put("RiverClickEffectedAttrs", new String[]{
                "riverNormalColor", "riverPressedColor", "riverNormalDrawable", "riverMaskRadius"});
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    /**
     * The string of that name, formatted with the arguments when there are any; empty when there
     * is no such string.
     */
    public static String getString(Context context, String name, Object... args) {
        int id = getStringId(context, name);
        if (id == 0) {
            LogHelper.w(TAG, "getString no string named " + name);
            return "";
        }
        if (args == null || args.length == 0) {
            return context.getString(id);
        }
        return context.getString(id, args);
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getColorId(context, name));
    }

    /**
     * The attribute ids of a declare-styleable, as aapt's R$styleable holds them (sorted).
     */
    public static int[] getStyleableArray(Context context, String name) {
        Object value = getStyleableField(context, name);
        if (value instanceof int[]) {
            return (int[]) value;
        }
        String[] attrs = STYLEABLE_ATTRS.get(name);
        if (attrs == null) {
            return new int[0];
        }
        int[] ids = new int[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            ids[i] = getIdentifier(context, attrs[i], "attr");
        }
        Arrays.sort(ids);
        return ids;
    }

    /**
     * The index of an attribute in its styleable's array, for a name of the form
     * Styleable_attribute.
     */
    public static int getStyleableId(Context context, String name) {
        Object value = getStyleableField(context, name);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        for (Map.Entry<String, String[]> entry : STYLEABLE_ATTRS.entrySet()) {
            String prefix = entry.getKey() + "_";
            if (name != null && name.startsWith(prefix)) {
                int attrId = getIdentifier(context, name.substring(prefix.length()), "attr");
                int[] ids = getStyleableArray(context, entry.getKey());
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == attrId) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    private static Object getStyleableField(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        try {
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = styleable.getField(name);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the SDK's text size independent of the system font scale.
     */
    public static Resources forbidFontChange(Context context, Resources resources) {
        if (resources == null) {
            return null;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
