/*
 * Covers the friends screen: the username search, adding, blocking and unblocking a found user,
 * the phone contacts list, and the search area's size. GameServer responders record what the
 * client sends in the test's collections. The test then compares those records with the signed-in
 * user's own friends and blocked lists. The first test is one chain: each step waits for the
 * animation or reply it depends on, because taps land on bounds that only hold once a slide is
 * expanded or a fragment is fully open. openFriends reaches the screen the same way for every test
 * that needs it.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.slides.SlideProfile;
import com.briradex.engine.ui.slides.SlideUser;
import com.briradex.engine.ui.slides.SlideUserBlocked;
import com.briradex.host.ShadowAndroidGraphics;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class FriendsFragmentTest {

    @Test
    public void searchFindsFromFourCharactersAndTheFoundUserIsAddedBlockedAndUnblocked() throws Exception {
        // The concurrent list and map let the responders add entries while the test's waits read
        // them.
        List<String> searched = new CopyOnWriteArrayList<>();
        Map<String, ISFSObject> sent = new ConcurrentHashMap<>();
        // Any query gets back one user, id 77, whose name is the query plus "_77".
        GameServer.responders.put("$Users.search", (in, user) -> {
            searched.add(in.getUtfString("sun"));
            ISFSObject out = AppRun.ok();
            out.putInt("user_id_0", 77);
            out.putUtfString("username_0", in.getUtfString("sun") + "_77");
            out.putUtfString("avatar_path_0", "generic/generic3");
            return out;
        });
        // One responder per command; each keeps the last request it got under its command name.
        for (String cmd : new String[]{"$Social.addFriend", "$Social.blockUser", "$Social.unblockUser"})
            GameServer.responders.put(cmd, (in, user) -> {
                sent.put(cmd, in);
                return AppRun.ok();
            });
        AppRun run = AppRun.signedIn();
        UserCG self = run.engine.initializer.getSelf();
        FriendsFragment friends = openFriends(run);

        // "bob" has three characters. Waiting until it has been checked, then finding only "bobby"
        // in the searched list, shows that a three-letter name sent no search.
        friends.inputUsernameField.setContent("bob");
        run.until(() -> "bob".equals(friends.lastCheckedUsername));
        friends.inputUsernameField.setContent("bobby");
        // The wait needs both the result slide and the fade-in reaching full alpha, since the
        // result row can't be tapped before then.
        run.until(() -> !friends.searchedPane.getSlides().isEmpty() && friends.searchAnimAlpha == 1f);
        assertEquals(List.of("bobby"), searched);
        // The pane's first slide holds its rows in a private "slides" list, read by reflection.
        SlideUser found = (SlideUser) AppRun.<List<SlideBase>>field(friends.searchedPane.getSlides().get(0), "slides").get(0);
        assertEquals("bobby_77", found.user.username);

        // Tapping the row expands its extra area. The buttons there are only placed once
        // extraDrawBounds has reached extraTargetBounds.
        run.tap(found.drawBounds);
        run.until(() -> found.extraDrawBounds.equals(found.extraTargetBounds));
        // For a user who is not yet a friend, this button sends addFriend. The test expects
        // friendId 77 and the user added to self.friends.
        run.tap(found.removeFriendButton.bounds);
        run.until(() -> sent.containsKey("$Social.addFriend"));
        assertEquals(77, (int) sent.get("$Social.addFriend").getInt("friendId"));
        assertTrue(self.friends.contains(found.user));

        // The row collapses after the add, so the test waits for height 0 before expanding it
        // again.
        run.until(() -> found.extraDrawBounds.height == 0);
        run.tap(found.drawBounds);
        run.until(() -> found.extraDrawBounds.equals(found.extraTargetBounds));
        // The top-left extra button opens the user's profile, from which the report screen and its
        // block button are reached.
        run.tap(found.extraButtonTL.bounds);
        ProfileFragment profile = (ProfileFragment) run.engine.game.getFragment(FragmentStateType.PROFILE);
        run.until(() -> profile.fullyOpen);
        run.tap(((SlideProfile) profile.profilePane.getSlides().get(0)).reportButton.bounds);
        ReportFragment report = (ReportFragment) run.engine.game.getFragment(FragmentStateType.REPORT);
        run.until(() -> report.fullyOpen);
        run.tap(report.block.bounds);
        run.until(() -> report.fullyClosed && sent.containsKey("$Social.blockUser"));
        assertEquals(77, (int) sent.get("$Social.blockUser").getInt("blocked_id"));
        assertTrue(self.blocked.contains(found.user));

        // The second tab lists blocked users, and the test takes slide 1 as this user's row. Its
        // remove button opens a confirmation before unblockUser is sent.
        run.tap(friends.tab2.bounds);
        run.frames(30);
        run.tap(((SlideUserBlocked) friends.blockedPane.getSlides().get(1)).remove.bounds);
        GeneralFragment confirm = (GeneralFragment) run.engine.game.getFragment(FragmentStateType.GENERAL);
        run.until(() -> confirm.fullyOpen);
        run.tap(confirm.yep.bounds);
        run.until(() -> sent.containsKey("$Social.unblockUser"));
        assertEquals(77, (int) sent.get("$Social.unblockUser").getInt("blocked_id"));
        assertFalse(self.blocked.contains(found.user));
    }

    @Test
    public void phoneContactsWithRepeatedNamesReachTheInviteListSorted() throws Exception {
        // Signing in isn't needed here: the contacts go straight to the initializer.
        AppRun run = AppRun.start();
        // The phone book gives one row per number: here two people's numbers, as they were saved.
        List<PhoneContact> contacts = new ArrayList<>();
        // There are 32 rows, with even indices named "Bob" and odd ones "Ann", and each row has
        // its own number from "555010" to "5550131".
        for (int i = 0; i < 32; i++) {
            PhoneContact contact = new PhoneContact();
            contact.name = i % 2 == 0 ? "Bob" : "Ann";
            contact.number = "55501" + i;
            contacts.add(contact);
        }
        run.engine.initializer.setPhoneContacts(contacts);
        // One frame runs after the contacts are set before the sorted list is read.
        run.frames(1);

        List<PhoneContact> sorted = run.engine.initializer.phoneContacts;
        // All 32 rows must survive despite only two distinct names. The 16 Anns sort first, so
        // index 0 is Ann and index 31 is Bob.
        assertEquals(32, sorted.size());
        assertEquals("Ann", sorted.get(0).name);
        assertEquals("Bob", sorted.get(31).name);
    }

    @Test
    public void aSearchFindingSevenUsersShowsTheResultsArea() throws Exception {
        // The search answers with seven users, ids 70 to 76.
        GameServer.responders.put("$Users.search", (in, user) -> {
            ISFSObject out = AppRun.ok();
            for (int i = 0; i < 7; i++) {
                out.putInt("user_id_" + i, 70 + i);
                out.putUtfString("username_" + i, in.getUtfString("sun") + "_" + i);
                out.putUtfString("avatar_path_" + i, "generic/generic3");
            }
            return out;
        });
        AppRun run = AppRun.signedIn();
        FriendsFragment friends = openFriends(run);

        friends.inputUsernameField.setContent("bobby");
        run.until(() -> !friends.searchedPane.getSlides().isEmpty() && friends.searchAnimAlpha == 1f);
        // With seven results the search area must get a positive target height.
        assertTrue(friends.searchAreaTargetHeight > 0f);
    }

    /** Opens the side menu, picks Friends there and waits until the fragment is fully open. */
    private static FriendsFragment openFriends(AppRun run) throws Exception {
        // The side menu opens from the line menu; 60 frames let it slide in before its buttons are
        // tapped.
        run.tap(((LineMenuFragment) run.engine.game.getFragment(FragmentStateType.TOP_RIGHT_LINE_MENU)).menu.bounds);
        run.frames(60);
        List<Button> menu = AppRun.field(run.engine.rightFragment, "menuList");
        // findFirst().get() throws if the menu has no "Friends" button, which fails the test
        // there.
        run.tap(menu.stream().filter(b -> b.label.equals("Friends")).findFirst().get().bounds);
        FriendsFragment friends = (FriendsFragment) run.engine.game.getFragment(FragmentStateType.FRIENDS);
        run.until(() -> friends.fullyOpen);
        return friends;
    }
}
