/*
 * Drives the demo's Facebook social calls through the SDK API and checks their results against the
 * app's string resources and the local stub server. Each test starts the demo, takes its API and
 * passes a Captor as the callback; the Captor's await result must be 1 before its params are read.
 * The social-center test logs in first. It then builds the started Activity itself and watches
 * which server paths that Activity requests.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Facebook social jobs: invite, in-game friends and the social center. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobTest {

    @Test
    public void inviteAndInGameFriendsGoThroughFacebook() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        RiverSDKBaseApi api = DemoTestSupport.api(activity);

        DemoTestSupport.Captor invite = new DemoTestSupport.Captor();
        api.sqSDKInviteFBFriends(activity, "Join me", "Play with me", invite);
        assertEquals(1, invite.await());
        // The message is compared with the localized resource, so changing that string resource
        // changes the expected value.
        assertEquals(ResourceUtils.getString(activity, "r1_social_share_success"), invite.params.get("msg"));

        DemoTestSupport.Captor friends = new DemoTestSupport.Captor();
        api.sqSDKFBInGameFriendInfo(activity, friends);
        assertEquals(1, friends.await());
        assertFalse(friends.params.get("fbid").isEmpty());
        assertTrue(friends.params.get("accessToken").startsWith("EAA"));
        // With a code of 1, a message equal to the empty-list resource string shows that the call
        // succeeded but brought back no friends.
        assertEquals(ResourceUtils.getString(activity, "r1_sdk_fb_friendinfo_empty"), friends.params.get("msg"));
    }

    @Test
    public void socialCenterOpensAndTalksToTheServer() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        RiverSDKBaseApi api = DemoTestSupport.api(activity);
        DemoTestSupport.Captor login = new DemoTestSupport.Captor();
        api.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, login);
        assertEquals(1, login.await());

        api.sqSDKPresentFacebookSocialCenter(activity, "s1", "r1", "Hero");
        // Robolectric only records started intents. The test takes the next one here and must
        // build the Activity itself a few steps below.
        Intent started = DemoTestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        assertEquals(FacebookSocialActivity.class.getName(), started.getComponent().getClassName());

        // setup takes the recorded intent through create, start and resume, which is what makes
        // the social page start its requests.
        Robolectric.buildActivity(FacebookSocialActivity.class, started).setup();
        // The supplier answers null until basic, share_content and initstatus are all among the
        // handled paths. If reached is null, the assertion below prints the whole path list.
        String reached = DemoTestSupport.waitFor(() -> {
            java.util.List<String> paths = StubServer.handledPaths();
            return paths.contains("social/basic") && paths.contains("social/share_content")
                    && paths.contains("social/initstatus") ? paths.toString() : null;
        });
        assertNotNull(StubServer.handledPaths().toString(), reached);
    }
}
