/*
 * Screen sizes, densities and orientation, dp conversion, and window flags for full-screen views.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Converts dp to pixels, reads screen size, density, diagonal, refresh rate and orientation, and
 * sets window flags for immersive full screen and display cutouts. getDeviceWidth and
 * getDeviceHeight use the app's display metrics. getRealScreenSize, and the resolution and
 * diagonal built like it, use the whole display.
 */
public class DisPlayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 pixels.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp to pixels.
     */
    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int getDeviceWidth(Activity activity) {
        // These follow the app's resources, so they can leave out system bars and swap when the
        // orientation changes.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width and height of the whole display, bars included.
     */
    public static int[] getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes areas taken by system decorations, unlike getSize.
        wm.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    /**
     * widthxheight of the whole display.
     */
    public static String getScreenResolution(Context context) {
        int[] size = getRealScreenSize(context);
        return size[0] + "x" + size[1];
    }

    public static int getScreenDensityDpi() {
        // Resources.getSystem gives the system-wide density, not one an app has overridden in its
        // own resources.
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * The diagonal in inches with one decimal.
     */
    public static String getScreenPhysicSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        // Pixels divided by dots per inch gives inches per side. For 1080 x 2400 at 400 dpi both
        // ways, that is 2.7 and 6.0, and the diagonal is sqrt(7.29 + 36) ≈ 6.58, printed as "6.6".
        // Locale.US keeps the decimal separator a dot.
        double x = metrics.widthPixels / (double) metrics.xdpi;
        double y = metrics.heightPixels / (double) metrics.ydpi;
        return String.format(java.util.Locale.US, "%.1f", Math.sqrt(x * x + y * y));
    }

    public static float getScreenRefreshRate(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display.getRefreshRate();
    }

    public static boolean isScreenLandscape(Context context) {
        // Neither check holds for an undefined orientation, so both methods can return false at
        // once.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void hideNavigationBar(Activity activity) {
        if (activity != null) {
            hideNavigationBar(activity.getWindow());
        }
    }

    /**
     * Immersive sticky full screen: navigation and status bars hidden until swiped in.
     */
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT flags size the layout as if the bars were shown, so content does not jump
        // when they reappear. IMMERSIVE_STICKY lets a swipe reveal the bars briefly without
        // clearing the hide flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Lets the window draw into the display cutout area.
     */
    public static void adaptDisplayCutoutMode(Window window) {
        // layoutInDisplayCutoutMode exists only from API 28, so older versions and a null window
        // are left unchanged. The attributes must be set back on the window for the change to take
        // effect.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
