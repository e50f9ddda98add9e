/*
 * Base of the SDK's own activities: the SDK locale and the orientation the game runs in.
 * Orientation codes of setScreenOrientation: 1 landscape, 2 portrait, anything else leaves it as is.
 */
package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanrato.riversdk.core.util.SDKUtil;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKUtil.configActivityLocale(this);
        // Keeps the orientation the game was in when this screen opened
        int orientation = getResources().getConfiguration().orientation;
        setScreenOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 1);
    }

    protected void setScreenOrientation(int orientation) {
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
