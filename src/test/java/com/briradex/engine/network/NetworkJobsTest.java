/*
 * Runs the client's network flow, from launch through sign-in, rooms, chat, private messages and
 * account deletion, against GameServer. start launches a portrait MainActivity and runs frames
 * until the login screen. A test can call it again to relaunch, which replaces activity and
 * engine. Tests that need replies GameServer lacks add responders keyed by command name. Waits use
 * runUntil, which stops after 300 frames without failing, so each test follows it with its own
 * asserts.
 */
package com.briradex.engine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.briradex.android.MainActivity;
import com.briradex.engine.AlertManager;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import welvedor.client.entities.Room;
import welvedor.client.entities.User;

/** The network jobs run from the start against the server stand-in, which knows ann (id 42, password "secret"). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class NetworkJobsTest {

    MainActivity activity;
    EngineController engine;

    /**
     * Sets up the sign-in answer before launch, then starts a 720×1280 surface and runs frames
     * until the engine reaches LOGIN_MAIN.
     */
    private void start() throws InterruptedException {
        AppRun.answerSignIn();
        activity = StartRun.launch(false);
        GdxHost.start(activity, 720, 1280);
        engine = activity.engine;
        runUntil(() -> engine.state.stateType == EngineStateType.LOGIN_MAIN);
    }

    private void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) GdxHost.frame(activity);
    }

    /**
     * Waits for either outcome: home in a valid room, or an empty password with a guest in the
     * holding room, which is how a rejected password ends.
     */
    private void signIn(String password) throws InterruptedException {
        engine.netManager.loginSfsExistingEmail("ann", password, false);
        runUntil(() -> engine.state.stateType == EngineStateType.HOME && engine.roomManager.inValidRoom()
                || engine.connectionManager.getPw().isEmpty() && guestInHoldingRoom());
    }

    /**
     * A guest must be of GUEST type, connected in a room, in the holding room and on the login
     * screen, all at once.
     */
    private boolean guestInHoldingRoom() {
        return engine.connectionManager.getUserType() == ConnectionManager.UserType.GUEST
                && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM && engine.roomManager.inHoldingRoom()
                && engine.state.stateType == EngineStateType.LOGIN_MAIN;
    }

    @Test
    public void signInReachesHomeIsRememberedAtStartAndSignOutForgetsIt() throws InterruptedException {
        start();
        signIn("secret");
        ConnectionManager cm = engine.connectionManager;
        assertEquals(ConnectionManager.UserType.OFFICIAL, cm.getUserType());
        assertEquals(ConnectionManager.AuthType.EMAIL, cm.getAuthType());
        assertEquals(42, engine.initializer.getSelf().id);
        assertEquals(EngineStateType.HOME, engine.state.stateType);
        assertEquals("General Chat 1", engine.roomManager.getCurrentRoom().getName());

        // This second launch never signs in. The asserts expect the earlier sign-in to be
        // remembered, so the client comes back as ann with an OFFICIAL account.
        start();
        runUntil(() -> engine.roomManager.inValidRoom());
        assertEquals(ConnectionManager.UserType.OFFICIAL, engine.connectionManager.getUserType());
        assertEquals("ann", engine.connectionManager.getSfsClient().getMySelf().getName());

        engine.connectionManager.signOut(false);
        runUntil(this::guestInHoldingRoom);
        assertTrue(guestInHoldingRoom());
        // After sign-out, the "un" preference is gone, so getString returns the given default.
        assertEquals("default", Gdx.app.getPreferences("com.briradex.authPrefs").getString("un", "default"));
    }

    @Test
    public void aWrongPasswordLeavesTheUserAGuest() throws InterruptedException {
        start();
        signIn("wrong");
        assertTrue(guestInHoldingRoom());
        // A rejected password leaves no password and no stored credentials.
        assertEquals("", engine.connectionManager.getPw());
        assertFalse(engine.connectionManager.isCREDENTIALS_EXIST());
        assertEquals("default", Gdx.app.getPreferences("com.briradex.authPrefs").getString("un", "default"));
    }

    @Test
    public void publicMessageInAJoinedRoomComesBackIntoItsChat() throws InterruptedException {
        start();
        signIn("secret");
        engine.netManager.joinRoom(engine.roomManager.getRoom("Music 1"), engine.roomManager.getRoomGroup("Music"));
        runUntil(() -> engine.roomManager.getCurrentRoom().getName().equals("Music 1"));
        assertEquals("Music 1", engine.roomManager.getCurrentRoom().getName());

        // addChat reports that the message was sent. The message then shows up in the room's chat
        // only when the server echoes it back, which runUntil waits for.
        assertTrue(engine.netManager.addChat("hello room", false));
        runUntil(() -> !engine.roomManager.getCurrentChats().isEmpty());
        ChatMessage message = engine.roomManager.getCurrentChats().get(0);
        assertEquals("hello room", message.getMessage());
        // The sender must resolve to the very same self user object, not to a copy with id 42.
        assertSame(engine.initializer.getSelf(), message.getUser());
        assertEquals(42, message.getUserID());
    }

    @Test
    public void theLastRoomIsRejoinedAfterAStartPausedBeforeItsFirstJoin() throws InterruptedException {
        start();
        signIn("secret");
        engine.netManager.joinRoom(engine.roomManager.getRoom("Music 1"), engine.roomManager.getRoomGroup("Music"));
        runUntil(() -> engine.roomManager.getCurrentRoom().getName().equals("Music 1"));
        // The first run pauses in Music 1. A second launch pauses before its first room join, and
        // the third launch is then expected to rejoin Music 1.
        engine.pause();

        MainActivity next = StartRun.launch(false);
        GdxHost.start(next, 720, 1280);
        next.engine.pause(); // to the background before its first room join

        start();
        runUntil(() -> engine.roomManager.inValidRoom());
        assertEquals("Music 1", engine.roomManager.getCurrentRoom().getName());
    }

    @Test
    public void privateMessageSentReachesItsThread() throws InterruptedException {
        List<ISFSObject> sent = new ArrayList<ISFSObject>();
        // GameServer's responders persist between tests. sendMes records each request and reports
        // success. getThread rebuilds the thread from those requests with indexed keys, all from
        // user 42; entry 0 gets id 500 and time 1000, entry 1 gets 501 and 1001.
        GameServer.responders.put("Messaging.sendMes", (in, user) -> {
            sent.add(in);
            ISFSObject out = new SFSObject();
            out.putBool("success", true);
            return out;
        });
        GameServer.responders.put("Messaging.getThread", (in, user) -> {
            ISFSObject out = new SFSObject();
            for (int i = 0; i < sent.size(); i++) {
                out.putUtfString("msg_" + i, sent.get(i).getUtfString("msg"));
                out.putInt("msg_tu_" + i, sent.get(i).getInt("other_id"));
                out.putInt("msg_fu_" + i, 42);
                out.putLong("msg_id_" + i, 500L + i);
                out.putLong("msg_t_" + i, 1000L + i);
            }
            return out;
        });
        start();
        signIn("secret");
        // The thread with user 9 is focused before the send.
        engine.privateMessageManager.setFocusPrivateMessageThread(9);
        assertTrue(engine.netManager.sendPrivateMessage("hi bob", engine.initializer.getUser(9)));
        PrivateMessageThread thread = engine.privateMessageManager.getMessageThread(9);
        runUntil(() -> !thread.getMessages().isEmpty());

        PrivateMessage message = thread.getMessages().get(0);
        assertEquals("hi bob", message.getMessage());
        assertSame(engine.initializer.getSelf(), message.getFromUser());
        assertEquals(9, message.getToUser().id);
    }

    @Test
    public void aFullRoomMovesTheJoinToTheNextRoom() throws InterruptedException {
        start();
        // The room is topped up with filler users until it is full; at a 50-user cap with 3 users
        // present, that adds 47.
        Room full = GameServer.addRoom("General Chat 1", "default", 50);
        List<User> fillers = new ArrayList<User>();
        for (int i = full.getUserCount(); i < full.getMaxUsers(); i++) fillers.add(new User("filler", true));
        full.getUserList().addAll(fillers);
        try {
            signIn("secret");
        } finally {
            // GameServer keeps its rooms across tests, so the fillers are removed even if signIn
            // throws; otherwise General Chat 1 would stay full.
            full.getUserList().removeAll(fillers);
        }
        // The full room pushes the join on to General Chat 2.
        assertEquals("General Chat 2", engine.roomManager.getCurrentRoom().getName());
        assertEquals(ConnectionManager.Status.IN_A_ROOM, engine.connectionManager.getStatus());
    }

    @Test
    public void deletingTheAccountInSettingsErasesItAndSignsOutToAGuest() throws InterruptedException {
        List<ISFSObject> deletes = new ArrayList<ISFSObject>();
        // Records every delete request and reports success, so the test can check that exactly one
        // was sent.
        GameServer.responders.put("Acct.deleteAcct", (in, user) -> {
            deletes.add(in);
            ISFSObject out = new SFSObject();
            out.putBool("success", true);
            return out;
        });
        start();
        signIn("secret");
        FragmentBase popup = engine.game.getFragment(FragmentStateType.GENERAL);
        tap(ReflectionHelpers.getField(popup, "yep")); // agrees to the data warning shown at sign-in
        // Waits for the warning popup to leave the open fragments before settings is opened.
        runUntil(() -> !engine.fragmentManager.getOpenFragments().contains(popup));

        TabbedFragmentBase settings = (TabbedFragmentBase) engine.game.getFragment(FragmentStateType.SETTINGS);
        engine.game.openFragment(FragmentStateType.SETTINGS, 2, false);
        // Waits for settings to be fully open with its first pane holding more than one slide, so
        // the delete slide exists before the search below.
        runUntil(() -> settings.fullyOpen && settings.getScroller().getPanes().get(0).getSlides().size() > 1);
        for (SlideBase slide : settings.getScroller().getPanes().get(0).getSlides()) {
            // The slide's type field is private, so it is read by reflection. Only the
            // DELETE_ACCOUNT slide is opened.
            if (ReflectionHelpers.getField(slide, "type") == PrefType.DELETE_ACCOUNT) slide.onOpenClicked();
        }
        // Opening that slide shows the GENERAL popup again, this time as the delete confirmation,
        // and the test waits until it is fully open.
        runUntil(() -> popup.fullyOpen);
        List<String> alerts = new ArrayList<String>();
        // Wraps alerts so that every message shown is recorded for the final assert.
        engine.alertManager = new AlertManager(engine) {
            @Override
            public void alert(String message) {
                // The server stand-in drops the connection on its own thread; the alert after the
                // sign-out waits for that, as with a client whose socket closes at once.
                for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end
                        && engine.connectionManager.getStatus() == ConnectionManager.Status.DISCONNECTING
                        && engine.connectionManager.getSfsClient().isConnected(); ) Thread.yield();
                alerts.add(message);
                super.alert(message);
            }
        };
        // The new manager is initialised because it replaces the one set up at launch.
        engine.alertManager.init();
        // Confirming sends Acct.deleteAcct. The test then waits for both the request and the
        // return to a guest.
        tap(ReflectionHelpers.getField(popup, "yep"));
        runUntil(() -> !deletes.isEmpty() && guestInHoldingRoom());

        assertEquals(1, deletes.size());
        assertTrue(guestInHoldingRoom());
        // The recorded alerts must include the text the language manager gives for
        // ALERT_DELETED_DATA.
        assertTrue(alerts.contains(engine.languageManager.getLang("ALERT_DELETED_DATA")));
    }

    /**
     * Taps the centre of a button's y-up bounds on the 1280-high surface, with two frames after
     * each of the down and up events.
     */
    private void tap(Button button) throws InterruptedException {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, button.bounds.x + button.bounds.width / 2,
                    1280 - button.bounds.y - button.bounds.height / 2, 0);
            activity.getInput().onTouch(((AndroidGraphics) activity.getGraphics()).getView(), event);
            GdxHost.frame(activity);
            GdxHost.frame(activity);
        }
    }
}
