/*
 * Drives the admin console with taps and right-clicks and checks which platform calls they make.
 * The ActionResolver is wrapped in a proxy that logs each call as "name [args]" into platform and
 * then forwards the call to the real resolver, so the tests can match exact call strings. Where a
 * lookup needs an answer, the test calls the engine's updateAdmin* method with hand-built objects,
 * then runs a frame so the new rows are laid out before they are tapped. Taps use the console's
 * y-up rectangles and convert them to the 720-pixel-high surface started in setup.
 */
package com.briradex.engine.admin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController;
import com.briradex.engine.admin.AdminController;
import com.briradex.engine.admin.UserCGAdmin;
import com.briradex.engine.admin.WallThreadAdmin;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.network.PushMessage;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserTrackerWrapper;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallThread;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The admin console (MainActivity started with adminPriv) asks the platform, its ActionResolver, for
 * every lookup and action; the platform answers through the engine's updateAdmin* calls, which
 * these tests make in its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AdminConsoleTest {

    /**
     * Set again for each test by startConsole. admin is read from the engine only after the frames
     * have run, so it is the controller the engine actually built.
     */
    MainActivity activity;
    EngineController engine;
    AdminController admin;
    /** Calls that reached the platform, as "name [args]". */
    List<String> platform = new ArrayList<>();

    /**
     * Launches MainActivity with admin rights, wraps its resolver, then starts rendering. The wrap
     * has to come before GdxHost.start because the console sends adminGetStarterLists while it
     * starts up, and the first test looks for that call in the log.
     */
    @Before
    public void startConsole() throws InterruptedException {
        activity = StartRun.launch(true);
        engine = activity.engine;
        ActionResolver real = engine.actionResolver;
        engine.actionResolver = (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
                new Class<?>[]{ActionResolver.class}, (proxy, m, a) -> {
                    // Arrays.toString gives "null" when a call has no arguments, so a no-argument
                    // call is logged as "adminGetStarterLists null" rather than with brackets.
                    platform.add(m.getName() + " " + Arrays.toString(a));
                    return m.invoke(real, a);
                });
        GdxHost.start(activity, 1280, 720);
        // Runs at most 100 frames waiting for initialization. It does not fail on timeout; the
        // tests' own assertions catch a console that never came up.
        for (int i = 0; i < 100 && !engine.isGAME_INITIALIZED(); i++) GdxHost.frame(activity);
        frames(2);
        admin = engine.adminController;
    }

    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) GdxHost.frame(activity);
    }

    /**
     * Android counts y downward from the top of the 720-high surface, so the centre's y is
     * flipped. For example, r.y = 100 and height 40 give a centre at y 120, which becomes 600.
     */
    private void touch(int action, Rectangle r) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, r.x + r.width / 2, 720 - r.y - r.height / 2, 0);
        activity.getInput().onTouch(((AndroidGraphics) activity.getGraphics()).getView(), event);
    }

    /** Presses and releases the middle of r (y up, as the console lays out). */
    private void tap(Rectangle r) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, r);
        frames(2);
        touch(MotionEvent.ACTION_UP, r);
        frames(2);
    }

    /** Presses and releases the right mouse button at x, y (y up). */
    private void rightClick(float x, float y) throws InterruptedException {
        // Sends a down event and then an up event from a mouse pointer holding the secondary
        // button, with two frames after each so the console handles the press before the release.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
            props.toolType = MotionEvent.TOOL_TYPE_MOUSE;
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.x = x;
            coords.y = 720 - y;
            MotionEvent event = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{props},
                    new MotionEvent.PointerCoords[]{coords}, 0, MotionEvent.BUTTON_SECONDARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
            activity.getInput().onTouch(((AndroidGraphics) activity.getGraphics()).getView(), event);
            frames(2);
        }
    }

    /**
     * Needs an exact match of name and argument list, so a call with different arguments does not
     * count.
     */
    private boolean sent(String call) {
        return platform.contains(call);
    }

    @Test
    public void consoleComesUpOnUserReportsAndSwitchesTabs() throws InterruptedException {
        assertTrue(sent("adminGetStarterLists null"));
        assertEquals(AdminController.AdminViewMode.MOD_USER, admin.mode);
        // While the user-reports view is active, its tab reports depressed as false. After a
        // switch, the tab that was left reports true, as the next asserts show.
        assertFalse(admin.userModTab.depressed);

        tap(admin.banTab.bounds);
        assertEquals(AdminController.AdminViewMode.BAN, admin.mode);
        assertTrue(admin.userModTab.depressed);
        // No trackEvent call may have a first argument beginning with "error" during the tab
        // switch.
        assertFalse(platform.toString().contains("trackEvent [error"));

        tap(admin.boardModeratedTab.bounds);
        assertEquals(AdminController.AdminViewMode.MODERATED_BOARD, admin.mode);
        assertFalse(admin.boardModeratedTab.depressed);
        // Choosing the picture filter sends a thread-flags lookup for PICTURE starting at offset
        // 0. Switching to posts then repeats the same filter as a post-flags lookup.
        tap(admin.wallModeratedView.removedPic.bounds);
        assertTrue(sent("adminTopThreadFlagsLookup [PICTURE, 0]"));
        tap(admin.wallModeratedView.viewPosts.bounds);
        assertTrue(sent("adminTopPostFlagsLookup [PICTURE, 0]"));
        // After viewPosts, the picture filter reads not depressed and the content filter reads
        // depressed.
        assertFalse(admin.wallModeratedView.removedPic.depressed);
        assertTrue(admin.wallModeratedView.removedContent.depressed);
        tap(admin.userModeratedTab.bounds);
        assertEquals(AdminController.AdminViewMode.MODERATED_USER, admin.mode);
        assertTrue(admin.boardModeratedTab.depressed);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pushReachesTheNextRecipientWhenOneHasNoUsername() throws InterruptedException {
        // Wraps the logging proxy, so calls are still recorded. Only populateRegInfoUserGroup is
        // answered here: it fills the list in a[0] with one ANDROID recipient per id in a[1], and
        // leaves id 11 without a username.
        ActionResolver logged = engine.actionResolver;
        engine.actionResolver = (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
                new Class<?>[]{ActionResolver.class}, (proxy, m, a) -> {
                    if (m.getName().equals("populateRegInfoUserGroup")) {
                        for (int id : (List<Integer>) a[1]) {
                            PushMessage recipient = new PushMessage(PushMessage.MessageType.GENERAL, null);
                            recipient.toUserID = id;
                            recipient.username = id == 11 ? null : "bob";
                            recipient.toUserMessagingPlatform = "ANDROID";
                            recipient.toUserGcmRegId = "reg" + id;
                            ((List<PushMessage>) a[0]).add(recipient);
                        }
                    }
                    // Forwards every call, including the one just answered, so it is still logged
                    // and reaches the real resolver.
                    return m.invoke(logged, a);
                });
        tap(admin.pushTab.bounds);
        MassPushView view = admin.pushView;
        // Id 11 has no username, yet the message uses the [username] placeholder. The test expects
        // a push for the other recipient to reach pushMessageAndroid anyway.
        view.userIdField.setContent("11,12");
        view.titleField.setContent("News");
        view.messageField.setContent("Hello [username]");
        frames(1);
        tap(view.submit.bounds);
        // processing can still be set when the tap returns, so the test polls up to 100 times, 10
        // ms apart, before asserting that it cleared.
        for (int i = 0; i < 100 && view.processing; i++) Thread.sleep(10);

        assertFalse(view.processing);
        assertTrue(platform.toString().contains("pushMessageAndroid"));
    }

    @Test
    public void userReportsListFocusesAUserWhoIsBannedAndDeleted() throws InterruptedException {
        UserModView view = admin.userModView;
        // The RUDE top-flags button sends a user-flags lookup from offset 0; later, the ban reason
        // follows this choice.
        tap(view.topFlagsRude.bounds);
        assertTrue(sent("adminTopUserFlagsLookup [RUDE, 0]"));

        UserCG user = new UserCG(engine);
        user.id = 4321;
        user.username = "reported";
        UserCGAdmin reported = new UserCGAdmin(user);
        reported.userTracker = new UserTrackerWrapper();
        reported.userTracker.id = "4321";
        reported.userTracker.username = "reported";
        // Answers that lookup with one reported user. The frame after it lays out the user's
        // avatar so its bounds can be tapped.
        engine.updateAdminUserModList(new ArrayList<>(Collections.singletonList(reported)));
        frames(1);
        tap(user.avatar.avatarBounds);
        assertTrue(sent("adminIdLookup [4321]"));
        // Tapping the avatar asks for the user by id and sets the focus object to USER before any
        // answer arrives.
        assertEquals(AdminController.ObjectType.USER, admin.getFocusObject());

        engine.updateAdminFocusUser(reported);
        frames(1);
        assertEquals("RUDE", view.getBanReason());
        tap(view.banUUID.bounds);
        // The expected string is built with the tracker's toString, the same way Arrays.toString
        // formats the logged argument, so the two strings match.
        assertTrue(sent("adminBanUserUuid [" + reported.userTracker + ", RUDE]"));

        // The first delete tap only asks for confirmation and sends nothing. adminDeleteUser goes
        // out only after deleteUserYes is tapped.
        tap(view.deleteUser.bounds);
        assertFalse(platform.toString().contains("adminDeleteUser"));
        tap(view.deleteUserYes.bounds);
        assertTrue(sent("adminDeleteUser [4321]"));
    }

    @Test
    public void autoUserMenuOpensTheBanColumnAndDeletesTheSelectedPicture() throws InterruptedException {
        tap(admin.autoUserTab.bounds);
        UserAutoView view = admin.userAutoView;
        UserCG user = new UserCG(engine);
        user.id = 4321;
        user.username = "flagged";
        // Fills the picture selection directly. A frame then lays out the avatar before it is
        // tapped to select the user.
        view.updateUserPicSelection(new ArrayList<>(Collections.singletonList(new UserCGAdmin(user))));
        frames(1);
        tap(user.avatar.avatarBounds);
        // Right-clicking at (600, 500) in y-up coordinates, after the avatar is selected, opens
        // the context menu.
        rightClick(600, 500);
        assertTrue(view.menuVisible);

        // menuBan opens the ban column, and menuDeletePic sends adminDeletePic with the selected
        // user's id.
        tap(view.menuBan.bounds);
        assertTrue(view.menuBanVisible);
        tap(view.menuDeletePic.bounds);
        assertTrue(sent("adminDeletePic [4321]"));
    }

    @Test
    public void searchByIdLooksTheUserUp() throws InterruptedException {
        tap(admin.banTab.bounds);
        admin.banView.findByID.setContent("77");
        tap(admin.banView.search.bounds);
        // The id typed as text reaches the platform as 77, and the console focuses a user before
        // any reply.
        assertTrue(sent("adminIdLookup [77]"));
        assertEquals(AdminController.ObjectType.USER, admin.getFocusObject());
    }

    @Test
    public void boardReportsListFocusesAThreadThatIsHidden() throws InterruptedException {
        tap(admin.wallModTab.bounds);
        WallModView view = admin.wallModView;
        // The SPAM filter sends a thread-flags lookup from offset 0, and later the posts lookup
        // reuses it.
        tap(view.topFlagsSpam.bounds);
        assertTrue(sent("adminTopThreadFlagsLookup [SPAM, 0]"));

        Wall wall = new Wall(engine);
        wall.setId(12);
        WallThread thread = new WallThread(engine);
        thread.setId(34);
        thread.setWall(wall);
        thread.setColorHex("336699");
        WallThreadAdmin reported = new WallThreadAdmin(thread);
        // One reported thread, in wall 12 with id 34. After a frame its grid button exists, and
        // tapping it sends a lookup with the wall id first and the thread id second.
        engine.updateAdminThreadModList(new ArrayList<>(Collections.singletonList(reported)));
        frames(1);
        tap(view.threadGridButtons.get(0).bounds);
        assertTrue(sent("adminIdThreadLookup [12, 34]"));
        assertEquals(AdminController.ObjectType.THREAD, admin.getFocusObject());

        // A room group with the wall's id, 12, is registered before the thread is focused.
        RoomGroupCG group = new RoomGroupCG(engine);
        group.setId(12);
        group.setName("board");
        engine.roomManager.addRoomGroupToIDMap(group);
        admin.updateAdminFocusThread(reported);
        frames(1);
        tap(view.hideButton.bounds);
        // The hide call carries the admin thread object itself, matched through its toString.
        assertTrue(sent("adminHideThreadManual [" + reported + "]"));

        tap(view.viewPosts.bounds);
        assertTrue(sent("adminTopPostFlagsLookup [SPAM, 0]"));
        // After viewPosts, the SPAM button reads not depressed and RUDE reads depressed.
        assertFalse(view.topFlagsSpam.depressed);
        assertTrue(view.topFlagsRude.depressed);
    }
}
