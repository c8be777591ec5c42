/*
 * Exercises the profile screen: editing one's own bio behind the content agreement, the charm
 * area, the tabs on expanding, and opening another user's profile from an avatar popup. The
 * @Before method installs GameServer responders that read and write the bios map, so what the
 * client saves can be checked both on the server side and in the user object. Tests that need a
 * charm wrap the installed profile responder with andThen, which relies on @Before having run
 * first. The last test puts bob into a room before sign-in and removes him in finally.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.slides.SlideProfile;
import com.briradex.host.ShadowAndroidGraphics;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import welvedor.client.entities.Room;
import welvedor.client.entities.User;
import welvedor.client.entities.variables.SFSUserVariable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ProfileFragmentTest {

    /** The server's bios by user id: ann (42) has none yet, bob (9) has one. */
    final Map<Integer, String> bios = new ConcurrentHashMap<>(Map.of(9, "bob's bio"));

    /**
     * The same three responders are put again before each test, so a test that wrapped
     * getProfileInfo starts from the plain one next time.
     */
    @Before
    public void answerProfiles() {
        GameServer.responders.put("$Users.getAvatarInfo", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putInt("user_id", in.getInt("user_id"));
            // Id 9 answers as bob, and every other id as ann.
            out.putUtfString("un", in.getInt("user_id") == 9 ? "bob" : "ann");
            out.putUtfString("avatar_path", "generic/generic4");
            return out;
        });
        // The profile answer starts from the avatar responder's answer and adds the bio. Users
        // missing from bios, such as ann at first, get "".
        GameServer.responders.put("$Users.getProfileInfo", (in, user) -> {
            ISFSObject out = GameServer.responders.get("$Users.getAvatarInfo").apply(in, user);
            out.putUtfString("about", bios.getOrDefault(in.getInt("user_id"), ""));
            return out;
        });
        // Every bio save is filed under ann's id, 42, whoever sends it.
        GameServer.responders.put("$Users.setAbout", (in, user) -> {
            bios.put(42, in.getUtfString("about"));
            return AppRun.ok();
        });
    }

    @Test
    public void ownBioIsEditedOnceTheContentAgreementIsFullyTicked() throws Exception {
        AppRun run = AppRun.signedIn();
        ProfileFragment profile = openOwnProfile(run);
        run.until(() -> profile.fullyOpen);
        // The profile opened from the side menu's avatar must focus the very same UserCG object as
        // the signed-in user.
        assertSame(run.engine.initializer.getSelf(), profile.profileFocusUser);

        run.tap(AppRun.<Button>field(profile.profilePane.getSlides().get(0), "editAbout").bounds);
        ProfileContentAgreementFragment agreement = (ProfileContentAgreementFragment) run.engine.game.getFragment(FragmentStateType.PROFILE_CONTENT_AGREEMENT);
        run.until(() -> agreement.fullyOpen);
        // Only the terms box is ticked before the first agree. After 10 frames the agreement is
        // still open, so that box alone isn't enough.
        run.tap(agreement.checkTerms.bounds);
        run.tap(agreement.yep.bounds);
        run.frames(10);
        assertTrue(agreement.fullyOpen);
        // Ticking the five remaining boxes completes the agreement, and the next agree closes it.
        for (Button check : new Button[]{agreement.checkExplicit, agreement.checkRude, agreement.checkUnderage, agreement.checkSpam, agreement.checkIndecent})
            run.tap(check.bounds);
        run.tap(agreement.yep.bounds);
        run.until(() -> agreement.fullyClosed);
        // Closing the agreement must not save anything yet; the bio is sent only after typing.
        assertFalse(bios.containsKey(42));

        // The text goes in through the activity's private soft-keyboard EditText, and the editor
        // action "done" finishes it.
        EditText keyboard = AppRun.field(run.activity, "softkeyInput");
        keyboard.append("hello there");
        run.frames(2);
        keyboard.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waiting on the local user's about also covers the setAbout round trip, which the bios
        // check then confirms.
        run.until(() -> "hello there".equals(run.engine.initializer.getSelf().about));
        assertEquals("hello there", bios.get(42));
        assertEquals("hello there", run.engine.initializer.getSelf().about);
    }

    @Test
    public void ownCharmAreaIsLaidOutOnFirstOpeningWithoutDrag() throws Exception {
        // The installed profile responder is wrapped so its answer also carries charm id 5.
        GameServer.responders.put("$Users.getProfileInfo", GameServer.responders.get("$Users.getProfileInfo").andThen(out -> {
            out.putInt("prof_charm_id", 5);
            return out;
        }));
        AppRun run = AppRun.signedIn();
        ProfileFragment profile = openOwnProfile(run);
        // The charm area only exists once shouldShowProfileCharm is set; five more frames let it
        // lay out.
        run.until(() -> profile.fullyOpen && run.engine.initializer.getSelf().shouldShowProfileCharm);
        run.frames(5);

        Button charm = ((SlideProfile) profile.profilePane.getSlides().get(0)).charmPlaceholder;
        // A width above 1 and a positive y show the placeholder was laid out on first opening,
        // with no drag needed.
        assertTrue(charm.bounds.width > 1 && charm.bounds.y > 0);
        FragmentBase popup = run.engine.game.getFragment(FragmentStateType.CHARM_EDIT_PROFILE_POPUP);
        run.tap(charm.bounds);
        run.until(() -> popup.fullyOpen);
        assertTrue(popup.fullyOpen);
    }

    @Test
    public void theThreadsTabStaysShownWhenTheProfileIsExpanded() throws Exception {
        AppRun run = AppRun.signedIn();
        ProfileFragment profile = openOwnProfile(run);
        run.until(() -> profile.fullyOpen);
        // The test waits for the tiles tab to take focus and settle before expanding.
        run.tap(profile.tabTiles.bounds);
        run.until(() -> profile.getFocusTab() == profile.tabTiles);
        run.frames(30);

        // The expand button is private, so it is read with ReflectionHelpers.
        run.tap(ReflectionHelpers.<Button>getField(profile, "expand").bounds);
        run.frames(30);
        assertSame(profile.tabTiles, profile.getFocusTab());
    }

    @Test
    public void anotherUsersProfileOpensFromTheAvatarPopup() throws Exception {
        GameServer.responders.put("$Users.getProfileInfo", GameServer.responders.get("$Users.getProfileInfo").andThen(out -> {
            out.putInt("prof_charm_id", 5);
            return out;
        }));
        // Bob is added to the room before ann signs in, so he is already there when she joins.
        Room room = GameServer.addRoom("General Chat 1", "default", 50);
        User bob = new User("bob", false);
        bob.setVariable(new SFSUserVariable("uid", 9));
        room.getUserList().add(bob);
        try {
            AppRun run = AppRun.signedIn();
            // bob walks fast to the stage's side away from ann's place, below the chat.
            double annX = run.engine.connectionManager.getSfsClient().getMySelf().getVariable("x").getDoubleValue();
            // Bob goes to the opposite side of ann: an annX of 0.3 puts him at 0.9, and 0.7 puts
            // him at 0.1.
            bob.setVariable(new SFSUserVariable("x", annX < 0.5 ? 0.9 : 0.1));
            bob.setVariable(new SFSUserVariable("y", 0.3));
            bob.setVariable(new SFSUserVariable("spd", 10));
            UserCG bobCG = run.engine.initializer.getUser(9);
            run.frames(2);
            // Waiting for the walk to end keeps his avatar bounds from moving under the tap.
            run.until(() -> !bobCG.avatar.isWalking());

            run.tap(bobCG.avatar.avatarBounds);
            AvatarPopupFragment popup = (AvatarPopupFragment) run.engine.game.getFragment(FragmentStateType.AVATAR_POPUP);
            run.until(() -> popup.fullyOpen);
            // bob's picture (generic/generic4) opens large: avatar/generic/generic4_Lg.png from the asset host.
            run.tap(popup.avatarButton.bounds);
            ImageFocusFragment focus = (ImageFocusFragment) run.engine.game.getFragment(FragmentStateType.IMAGE_FOCUS);
            run.until(() -> focus.imageProfile.isLoaded);
            assertTrue(focus.imageProfile.isLoaded);
            // The alert manager's private message must not be the unavailable-picture text.
            assertNotEquals("Big Pic Unavailable", AppRun.field(run.engine.alertManager, "message"));
            run.tap(focus.close.bounds);
            run.until(() -> focus.fullyClosed);
            run.tap(popup.viewProfile.bounds);
            ProfileFragment profile = (ProfileFragment) run.engine.game.getFragment(FragmentStateType.PROFILE);
            // The wait also covers the profile reply, since bob's bio only arrives with it.
            run.until(() -> profile.fullyOpen && "bob's bio".equals(bobCG.about));
            assertSame(bobCG, profile.profileFocusUser);
            assertEquals("bob's bio", bobCG.about);
            // bob's charm area shows before his main charm is known: a tap on its picture fails no frame.
            run.until(() -> bobCG.shouldShowProfileCharm);
            run.frames(5);
            run.tap(((SlideProfile) profile.profilePane.getSlides().get(0)).charmPlaceholder.bounds);
            // A tap on the charm picture before bob's charm is known must not set the engine's
            // catch-all error flag.
            assertFalse(AppRun.<Boolean>field(run.engine, "catchAllErrorReported"));
        } finally {
            // Bob is taken out even when the test fails, so later tests sharing the room don't
            // find him.
            room.getUserList().remove(bob);
        }
    }

    /** Opens the side menu and taps the user's own avatar there; the profile then slides in. */
    private static ProfileFragment openOwnProfile(AppRun run) throws Exception {
        // This is the same side-menu opening as in openFriends, but it taps the private
        // avatarPlaceholder instead of a labelled button.
        run.tap(((LineMenuFragment) run.engine.game.getFragment(FragmentStateType.TOP_RIGHT_LINE_MENU)).menu.bounds);
        run.frames(60);
        run.tap(AppRun.<Button>field(run.engine.rightFragment, "avatarPlaceholder").bounds);
        return (ProfileFragment) run.engine.game.getFragment(FragmentStateType.PROFILE);
    }
}
