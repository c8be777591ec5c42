/*
 * Checks that the activity feed turns a server answer of two events into two tiles in the order
 * they were sent. A GameServer responder builds that answer from index-suffixed keys. The test
 * then taps the room header's private activity tab, read through AppRun.field, and waits for the
 * feed fragment to open with two slides. The first tile must be a liked popover naming bob, and
 * the second a friended popover.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.popovers.PopoverUserFriended;
import com.briradex.engine.ui.popovers.PopoverUserLiked;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.GameProvider;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class FeedFragmentTest {

    @Test
    public void twoFeedItemsBecomeTwoTilesInTheirOrder() throws Exception {
        // bob (9) liked ann, then cat (10) friended her: event types 11 and 15.
        GameServer.responders.put("$Feed.getFeed", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putLong("now", 100_000L);
            // Each row is {other user's id, event type}, and row i fills every key ending in "_" +
            // i.
            int[][] items = {{9, 11}, {10, 15}};
            for (int i = 0; i < items.length; i++) {
                // Feed item ids are i + 1, so 1 and 2.
                out.putInt("f_oid_" + i, i + 1);
                out.putInt("f_eid_" + i, items[i][1]);
                out.putInt("f_uido_" + i, items[i][0]);
                // Both items carry the same time, 40_000 against a "now" of 100_000, so any
                // difference in tile order can only come from the items' positions.
                out.putLong("f_cm_" + i, 40_000L);
                out.putUtfString("f_m_" + i, i == 0 ? "bob liked you" : "cat friended you");
                out.putUtfString("f_uavo_" + i, "generic/generic5");
                out.putUtfString("f_uno_" + i, i == 0 ? "bob" : "cat");
            }
            return out;
        });
        AppRun run = AppRun.signedIn();
        run.tap(AppRun.<Button>field(((GameProvider) run.engine.game).roomHeaderFragment, "activityTab").bounds);
        FeedFragment feed = (FeedFragment) run.engine.game.getFragment(FragmentStateType.FEED_OVERVIEW);
        // The wait needs both the fragment fully open and exactly two slides, because the tiles
        // are built after the answer arrives.
        run.until(() -> feed.fullyOpen && feed.emptyWallPane.getSlides().size() == 2);

        // Opening the activity tab also moves the engine into the FEED state.
        assertEquals(EngineStateType.FEED, run.engine.state.stateType);
        assertEquals(2, feed.emptyWallPane.getSlides().size());
        // The slides are cast to PopoverBase to read the shared message field; the instanceof
        // checks then pin each tile's concrete class.
        PopoverBase liked = (PopoverBase) feed.emptyWallPane.getSlides().get(0);
        PopoverBase friended = (PopoverBase) feed.emptyWallPane.getSlides().get(1);
        assertTrue(liked instanceof PopoverUserLiked);
        assertEquals("bob liked you", liked.message);
        assertEquals("bob", ((PopoverUserLiked) liked).otherUser.username);
        assertTrue(friended instanceof PopoverUserFriended);
        assertEquals("cat friended you", friended.message);
    }
}
