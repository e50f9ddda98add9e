/*
 * Adjusts game windows for display cutouts and hidden navigation bars. Each adjustment is gated by
 * a boolean manifest meta-data flag read through SDKInformation on every call, and the flag
 * defaults to true when it is absent. fillNorchAreaColor also paints the content frame and, on API
 * 28 and later, pads a given view by the cutout's safe insets each time the system dispatches
 * window insets.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * 全面屏适配工具类
 * <p>
 * Android P(28) ，并且清单中<meta-data>中设置"RiverSDK.AdaptCutout"为true（默认）。
 */
public class ScreenAdaptUtil {

    /**
     * 保证全屏显示的时候不会有刘海等异形屏的一些影响
     *
     * @param window
     */
    public static void adaptCutout(final Window window) {
        // 平台清单中可以设置，不让自动配置刘海等异形屏
        boolean adaptCutout = SDKInformation.getInstance().getMetaDataBundle().getBoolData(
                "RiverSDK.AdaptCutout", true);
        // Setting the flag to false in the manifest skips the cutout mode change entirely.
        if (adaptCutout) {
            DisPlayUtil.adaptDisplayCutoutMode(window);
        }
    }

    /**
     * 保证全屏显示的时候不会有刘海等异形屏的一些影响
     *
     * @param activity
     */
    public static void fillNorchAreaWhiteColor(Activity activity, View rootView) {
        fillNorchAreaColor(activity, rootView, Color.WHITE);
    }

    /**
     * 保证全屏显示的时候不会有刘海等异形屏的一些影响
     *
     * @param activity
     */
    public static void fillNorchAreaColor(final Activity activity, final View paddingView, final int color) {
        // 平台清单中可以设置，不让自动配置刘海等异形屏
        boolean adaptCutout = SDKInformation.getInstance().getMetaDataBundle().getBoolData(
                "RiverSDK.AdaptCutout", true);
        if (!adaptCutout) {
            return;
        }

        // Below API 28 the DisplayCutout API does not exist, so nothing is changed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Window window = activity.getWindow();
            DisPlayUtil.adaptDisplayCutoutMode(window);
            //内容布局区域填充背景色
            FrameLayout contentViewLayout = activity.findViewById(android.R.id.content);
            // The padded strip along the cutout lets this background show through, so that area
            // appears in the requested color.
            contentViewLayout.setBackgroundColor(color);

            //由系统本身提供监听器，给我们回调出来当前的per-edge insets
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            // Only paddingView is padded; when there is no cutout its earlier
                            // padding is left as it was.
                            paddingView.setPadding(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                    displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                        }
                    }

                    // Consuming the system window insets stops child views from applying the same
                    // insets a second time.
                    return windowInsets.consumeSystemWindowInsets();
                }
            });
        }
    }

    /**
     * 隐藏导航栏
     */
    public static void hideNavigationBar(final Window window) {
        // The "RiverSDK.HideNavigationBar" flag, true by default, decides whether the navigation
        // bar is hidden.
        boolean lockScreen = SDKInformation.getInstance().getMetaDataBundle().getBoolData(
                "RiverSDK.HideNavigationBar", true);
        if (lockScreen) {
            DisPlayUtil.hideNavigationBar(window);
        }
    }
}
