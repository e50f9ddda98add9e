/*
 * Shares from the demo game in two ways: through the Activity's share button, whose answer appears
 * in tv_account, and by calling sqSDKShareToSocialAPP directly with a Captor. The tests cover
 * Facebook with a link or a photo, Messenger with a link, and the refusal of shares that carry no
 * usable content. The award share logs in as a guest first. It then checks the order of the stub
 * server calls and whether a pic parameter reached get_share_content.
 */
package com.lanrato.riversdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;

import com.lanrato.riversdk.R;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Share jobs from the demo game: the plain link/photo share and the award share. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    /**
     * Only sets the field's text; nothing is shared until the button is clicked.
     */
    private static void type(RiverDemoActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void linkAndPhotoReachFacebookAndMessenger() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        type(activity, R.id.edt_share_link, "https://example.org/news/1");
        activity.findViewById(R.id.btn_share).performClick();
        // Returns null when no share answer came; the assertNotNull after it then reports whatever
        // the screen shows.
        String screen = DemoTestSupport.waitForScreen(activity, "share:");
        assertNotNull(DemoTestSupport.screen(activity), screen);
        assertTrue(screen, screen.startsWith("share: 1 ") && screen.contains("postId="));

        RiverSDKBaseApi api = DemoTestSupport.api(activity);
        DemoTestSupport.Captor photo = new DemoTestSupport.Captor();
        // An empty link with a photo URI is still a valid Facebook share and is answered with 1
        // and a postId.
        api.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "title", "",
                Uri.parse("content://media/external/images/media/7"), photo);
        assertEquals(1, photo.await());
        assertFalse(photo.params.get("postId").isEmpty());

        DemoTestSupport.Captor messenger = new DemoTestSupport.Captor();
        api.sqSDKShareToSocialAPP(activity, SocialType.MESSENGER_TYPE, "title", "https://example.org/news/2", null, messenger);
        assertEquals(1, messenger.await());
        assertFalse(messenger.params.get("postId").isEmpty());
        assertEquals("success", messenger.params.get("msg"));
    }

    @Test
    public void shareWithoutLinkOrImageIsInvalid() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        DemoTestSupport.Captor captor = new DemoTestSupport.Captor();
        // Neither a link nor an image: the answer is 0 with the invalid-params text.
        DemoTestSupport.api(activity).sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "title", "", null, captor);
        assertEquals(0, captor.await());
        assertEquals(ResourceUtils.getString(activity, "r1_social_invalid_params"), captor.params.get("msg"));

        // Messenger takes no photo: a photo-only share is answered the same way
        DemoTestSupport.Captor messenger = new DemoTestSupport.Captor();
        DemoTestSupport.api(activity).sqSDKShareToSocialAPP(activity, SocialType.MESSENGER_TYPE, "title", "",
                Uri.parse("content://media/external/images/media/7"), messenger);
        assertEquals(0, messenger.await());
        assertEquals(ResourceUtils.getString(activity, "r1_social_invalid_params"), messenger.params.get("msg"));
    }

    @Test
    public void awardShareClaimsTheRewardAndUploadsOnlyItsOwnPicture() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        DemoTestSupport.Captor login = new DemoTestSupport.Captor();
        DemoTestSupport.api(activity).sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, login);
        assertEquals(1, login.await());

        // A time-based id makes each run claim an award the server has not given yet; the second
        // claim below depends on the server remembering this one.
        String awardId = "award-" + System.currentTimeMillis();
        type(activity, R.id.edt_award_id, awardId);
        type(activity, R.id.edt_server_id, "s1");
        type(activity, R.id.edt_role_id, "r1");
        type(activity, R.id.edt_role_name, "Hero");
        // A three-byte temporary file stands as the picture, typed as a file URI.
        File picture = File.createTempFile("award", ".png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        type(activity, R.id.edt_share_img, Uri.fromFile(picture).toString());
        activity.findViewById(R.id.btn_share).performClick();
        String screen = DemoTestSupport.waitForScreen(activity, "share award:");
        assertNotNull(DemoTestSupport.screen(activity), screen);
        assertTrue(screen, screen.startsWith("share award: 1 ") && screen.contains(awardId));

        List<String> paths = StubServer.handledPaths();
        // lastIndexOf takes each path's latest call. Checking that time is at least 0 and that
        // time < content < reward proves all three calls happened, in that order.
        int time = paths.lastIndexOf("common/time");
        int content = paths.lastIndexOf("ingame/get_share_content");
        int reward = paths.lastIndexOf("ingame/get_share_reward");
        assertTrue(paths.toString(), time >= 0 && time < content && content < reward);
        // A pic parameter shows that the picture was uploaded with the share content.
        assertTrue(StubServer.receivedParams("ingame/get_share_content").containsKey("pic"));

        // the same award again, without a picture: the server refuses it, which the game gets as 0
        // with the server's text, and the earlier picture is not uploaded again
        tvReset(activity);
        type(activity, R.id.edt_share_img, "");
        activity.findViewById(R.id.btn_share).performClick();
        String again = DemoTestSupport.waitForScreen(activity, "share award:");
        assertNotNull(DemoTestSupport.screen(activity), again);
        assertTrue(again, again.startsWith("share award: 0 ") && again.contains("already given"));
        // With the image field empty, the second get_share_content call carries no pic, so the
        // earlier picture is not sent again.
        assertFalse(StubServer.receivedParams("ingame/get_share_content").containsKey("pic"));
    }

    /**
     * Empties tv_account so the next prefix wait only matches a fresh answer.
     */
    private static void tvReset(RiverDemoActivity activity) {
        ((android.widget.TextView) activity.findViewById(R.id.tv_account)).setText("");
    }
}
