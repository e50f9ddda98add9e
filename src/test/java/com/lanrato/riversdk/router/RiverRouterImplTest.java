/*
 * Drives the RiverRouterImpl singleton, which is initialised in setUp and destroyed in tearDown so
 * each test starts from a freshly set-up router. The shared callback records each event as "kind
 * path" in events, so a test can check which callback fired and in what order. The "/test/echo"
 * route is supplied by a route class in the test routes package that points to EchoService.
 */
package com.lanrato.riversdk.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.core.model.Card;
import com.lanrato.riversdk.router.routes.EchoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The router turns paths into cards, loads a path's route class by name and hands out one service
 * instance per route; paths without a route end in notFound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiverRouterImplTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Filled only by the callback below; a new test instance starts it empty.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Each of the three callbacks adds one entry naming the event and the card's path.
     */
    private final NavigationCallback callback = new NavigationCallback() {
        @Override
        public void onFound(Card card) {
            events.add("found " + card.getPath());
        }

        @Override
        public void notFound(Card card) {
            events.add("notFound " + card.getPath());
        }

        @Override
        public void onSuccess(Card card) {
            events.add("success " + card.getPath());
        }
    };

    @Before
    public void setUp() {
        // Building and navigating need this init; nothingIsRoutedBeforeInit shows that without it
        // cards are invalid.
        RiverRouterImpl.getInstance().init(context);
    }

    @After
    public void tearDown() {
        // Resets the singleton so the next test's init starts over.
        RiverRouterImpl.getInstance().destroy();
    }

    @Test
    public void buildPutsTheCardInThePathsGroup() {
        Card card = RiverRouterImpl.getInstance().build("/googleplay/purchasev9");

        assertEquals("/googleplay/purchasev9", card.getPath());
        // The group is the first path segment: "/googleplay/purchasev9" gives "googleplay".
        assertEquals("googleplay", card.getGroup());
        assertTrue(card.isValid());
    }

    @Test
    public void pathWithoutRouteAnswersNotFound() {
        Card card = RiverRouterImpl.getInstance().build("/nowhere/nothing");

        Object result = RiverRouterImpl.getInstance().navigation(context, card, -1, callback);

        assertNull(result);
        // Exactly one event means notFound fired alone, without onFound or onSuccess.
        assertEquals(1, events.size());
        assertEquals("notFound /nowhere/nothing", events.get(0));
    }

    @Test
    public void serviceRouteGivesOneInitialisedInstance() {
        Object first = RiverRouterImpl.getInstance().navigation(context,
                RiverRouterImpl.getInstance().build("/test/echo"), -1, callback);
        // The second lookup goes through the RiverRouter facade with no callback, so it records no
        // event.
        Object second = RiverRouter.getInstance().build("/test/echo").navigation();

        assertTrue(first instanceof EchoService);
        // The same object from both lookups, together with initCount 1, shows that the service is
        // created and initialised once and then reused.
        assertSame(first, second);
        // init received the very context object the router was initialised and navigated with.
        assertSame(context, ((EchoService) first).initContext);
        assertEquals(1, ((EchoService) first).initCount);
        assertEquals("found /test/echo", events.get(0));
    }

    @Test
    public void nothingIsRoutedBeforeInit() {
        // Destroying inside the test leaves the router uninitialised; tearDown then calls destroy
        // a second time.
        RiverRouterImpl.getInstance().destroy();

        Card card = RiverRouterImpl.getInstance().build("/test/echo");

        // After destroy the card is invalid, navigation returns null, and no callback fires at
        // all.
        assertFalse(card.isValid());
        assertNull(RiverRouterImpl.getInstance().navigation(context, card, -1, callback));
        assertTrue(events.isEmpty());
    }
}
