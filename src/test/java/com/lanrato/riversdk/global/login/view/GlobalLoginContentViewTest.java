/*
 * Opens SDKLoginActivity in Robolectric with the view class named in its intent, presses back, and
 * reads what reached the LOGIN callback. The callback is registered before the activity is built,
 * so it is already in place when onBackPressed reports the cancel.
 */
package com.lanrato.riversdk.global.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The login page opens in SDKLoginActivity; leaving it with back reports a user cancel (-1) to the
 * pending LOGIN callback and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalLoginContentViewTest {

    @Test
    public void backOnTheLoginPageReportsUserCancel() {
        // One-element arrays let the anonymous callback store values that the test reads
        // afterwards; their starting values 0 and null mean nothing has arrived yet.
        final int[] result = {0};
        final String[] msg = {null};
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                result[0] = statusCode;
                msg[0] = params.get("msg");
            }
        });
        // IVIEW_CLASS_PATH carries the full class name of the view the activity is to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDKLoginActivity.class)
                .putExtra("IVIEW_CLASS_PATH", GlobalLoginContentView.class.getName());
        // setup() takes the activity through its creation lifecycle, so the view is laid out
        // before the lookup below.
        SDKLoginActivity activity = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        // Finding btn_login confirms that the login view was actually inflated.
        assertNotNull(activity.findViewById(ResourceUtils.getResourceId(activity, "btn_login")));

        activity.onBackPressed();

        assertEquals(-1, result[0]);
        // The message is compared with the string resource, so the check does not depend on one
        // language.
        assertEquals(ResourceUtils.getString(activity, "r1_user_cancel"), msg[0]);
        assertTrue(activity.isFinishing());
    }
}
