/*
 * Starts the demo activity and calls FbAwardShare.sharePhoto with an AwardConfig whose host is a
 * closed local port. It then blocks on the Captor until the share reports its result code. The
 * expected code is 10001.
 */
package com.lanrato.riversdk.core.share.award;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.demo.DemoTestSupport;
import com.lanrato.riversdk.demo.RiverDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How an award share ends when its first step, the server time request, cannot reach the host. */
@RunWith(RobolectricTestRunner.class)
public class FbAwardShareTest {

    @Test
    public void unreachableTimeServerAnswersWithTheNetworkCode() throws Exception {
        RiverDemoActivity activity = DemoTestSupport.startDemo();
        // isSupportShareAward answers true for every social type, so support is never the reason
        // the share stops.
        AwardConfig closedHost = new AwardConfig() {
            @Override
            public String getSecretKey() {
                return "key";
            }

            @Override
            public String getAwardHost() {
                return "http://127.0.0.1:9/"; // nothing listens on the discard port
            }

            @Override
            public boolean isSupportShareAward(SocialType socialType) {
                return true;
            }
        };
        DemoTestSupport.Captor captor = new DemoTestSupport.Captor();
        // The fourth argument is null, and the captor receives the share's result code.
        new FbAwardShare().sharePhoto(activity, closedHost, new ShareAwardInfo("s1", "r1", "Hero", "award-1"), null, captor);

        // await blocks until the share reports a code.
        assertEquals(10001, captor.await());
    }
}
