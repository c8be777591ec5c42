/*
 * Sends server messages that arrive without a request, then checks what the engine shows. push
 * wraps a command name and its parameters as an "extensionResponse" event and hands it to the
 * signed-in client's dispatcher. It then runs two frames so the engine can act on the event before
 * the test reads popoverManager or alertManager. Each test builds its own signed-in run with
 * AppRun.signedIn(), so no state carries over between the tests.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.ui.popovers.PopoverUserFriended;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import welvedor.client.core.BaseEvent;

/** Extension messages the server sends unasked, delivered to the client as its network thread would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ServerPushTest {

    /**
     * Puts the command under "cmd" and the payload under "params" in the event's argument map,
     * then runs two frames so the engine can handle the event before the caller asserts.
     */
    private static void push(AppRun run, String cmd, ISFSObject params) throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        args.put("cmd", cmd);
        args.put("params", params);
        run.engine.connectionManager.getSfsClient().dispatchEvent(new BaseEvent("extensionResponse", args));
        run.frames(2);
    }

    @Test
    public void aFriendedPushShowsItsPopover() throws InterruptedException {
        AppRun run = AppRun.signedIn();
        // Checks that no popover is open yet, so the popover read below can only have come from
        // this push.
        assertNull(run.engine.popoverManager.currentPopover);
        // Each per-item key ends in _0, the index of the one feed entry sent here. The test
        // expects the entry's user id (9), user name and message to reach the popover.
        ISFSObject feed = new SFSObject();
        feed.putLong("now", 120000L);
        feed.putInt("f_oid_0", 1);
        feed.putInt("f_eid_0", 15);
        feed.putInt("f_uido_0", 9);
        feed.putLong("f_cm_0", 0L);
        feed.putUtfString("f_m_0", "added you as a friend");
        feed.putUtfString("f_uavo_0", "generic/generic1");
        feed.putUtfString("f_uno_0", "bob");
        push(run, "$Feed.gen", feed);

        // The cast throws if the push opened a popover of any other type, so it also checks the
        // popover's kind.
        PopoverUserFriended popover = (PopoverUserFriended) run.engine.popoverManager.currentPopover;
        assertEquals("bob", popover.otherUser.username);
        assertEquals("added you as a friend", popover.message);
        // The popover must keep the other user's id from f_uido_0, which is 9.
        assertEquals(9, popover.getFeedUserIDOther());
    }

    @Test
    public void aToastShowsItsAlert() throws InterruptedException {
        AppRun run = AppRun.signedIn();
        ISFSObject toast = new SFSObject();
        toast.putUtfString("tst_msg", "Maintenance at noon");
        // A toast carries only its text, under "tst_msg", and the test expects the alert manager
        // to show that text.
        push(run, "$General.toastResponse", toast);
        assertTrue(run.engine.alertManager.visible);
        assertEquals("Maintenance at noon", run.engine.alertManager.message);
    }
}
