package com.lanrato.riversdk.global.login.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.model.GlobalUserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A platform login (Huawei, Twitter, Line, Naver, VK) is offered only when that type is in the
 * configured login list; any other type is answered as unsupported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTypeUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void platformLoginIsSupportedOnlyForAConfiguredType() {
        GlobalUserInformation.INSTANCE.getRiverSDKSettings(context)
                .setThirdLoginList(Arrays.asList("GOOGLE_TYPE", "HUAWEI_TYPE"));

        assertTrue(LoginTypeUtils.Companion.containSupportLoginType(context, UserType.HUAWEI_TYPE));
        assertFalse(LoginTypeUtils.Companion.containSupportLoginType(context, UserType.LINE_TYPE));
    }
}
