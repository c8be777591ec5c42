/*
 * Covers reporting and moderating a user from his avatar's popup, as the class comment puts it.
 * Each test puts its GameServer responders, records the requests they get in sent, and compares
 * that list exactly. So each test checks both what was sent and that nothing else was.
 * reportBobFromHisAvatar sets up the room and taps bob's avatar, and reportBobAsModerator first
 * grants ann moderator rights through $Bub.chk. The @After method removes bob and every responder
 * key added since this test instance was built.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.UserCG;
import com.briradex.host.ShadowAndroidGraphics;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import welvedor.client.entities.Room;
import welvedor.client.entities.User;
import welvedor.client.entities.variables.SFSUserVariable;

/** Bob (id 9) is in ann's room; ann reports him, and as a moderator mutes him, from his avatar's popup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ReportTest {

    /**
     * Requests are written to this list as readable lines, so one assert checks both the values
     * and how many requests there were.
     */
    final List<String> sent = new ArrayList<>();
    /**
     * JUnit builds a new instance per test, so addRoom is called once for each test.
     */
    final Room room = GameServer.addRoom("General Chat 1", "default", 50);
    final User bob = new User("bob", false);
    AppRun run;
    final Set<String> earlierResponders = new HashSet<>(GameServer.responders.keySet());

    @After
    public void bobLeavesAndThisTestsRespondersGo() {
        room.getUserList().remove(bob);
        GameServer.responders.keySet().retainAll(earlierResponders);
    }

    /** Signs in beside bob, taps his avatar once he stands clear of ann's, then the popup's block/report button. */
    private void reportBobFromHisAvatar() throws InterruptedException {
        bob.setVariable(new SFSUserVariable("uid", 9));
        // The list is cleared first, so bob is the only other user in the room.
        room.getUserList().clear(); // the users that earlier tests' clients left behind
        room.getUserList().add(bob);
        run = AppRun.signedIn();
        UserCG user = run.engine.initializer.getUser(9);
        Rectangle a = run.engine.initializer.getSelf().avatar.avatarBounds, b = user.avatar.avatarBounds;
        // Ann's bounds are read only once her avatar is at full width; before that, its centre
        // doesn't show her place.
        run.until(() -> run.engine.roomManager.getCurrentRoom().getUsers().contains(user) && a.width >= run.engine.roomManager.getAvatarWidth());
        // Bob goes to the half away from ann's centre: a centre at 200 of 720 is under 360, so he
        // stands at 0.8.
        bob.setVariable(new SFSUserVariable("x", a.x + a.width / 2 < AppRun.WIDTH / 2 ? 0.8 : 0.2));
        bob.setVariable(new SFSUserVariable("y", 0.5));
        // Tapping waits until bob's avatar is full size and clear of ann's, so the tap hits only
        // him.
        run.until(() -> b.width >= run.engine.roomManager.getAvatarWidth() && !b.overlaps(a));
        AvatarPopupFragment popup = (AvatarPopupFragment) run.engine.game.getFragment(FragmentStateType.AVATAR_POPUP);
        run.tap(b);
        run.until(() -> popup.fullyOpen);
        // The popup's block button opens the report screen on bob.
        run.tap(popup.block.bounds);
    }

    /** Signs ann in with moderator rights and opens the moderator's report screen on bob. */
    private ReportModFragment reportBobAsModerator() throws InterruptedException {
        // With this answer the REPORT fragment comes up as the moderator's version, as the cast in
        // reportBobAsModerator expects.
        GameServer.responders.put("$Bub.chk", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putBool("hvp", false);
            out.putInt("vp_perm_md_lvl", 2);
            return out;
        });
        reportBobFromHisAvatar();
        ReportModFragment mod = (ReportModFragment) run.engine.game.getFragment(FragmentStateType.REPORT);
        run.until(() -> mod.fullyOpen);
        return mod;
    }

    @Test
    public void aUserReportNeedsAReasonAndSendsIt() throws InterruptedException {
        // Without $Bub.chk the REPORT fragment stays the plain user report.
        GameServer.responders.remove("$Bub.chk"); // no moderator rights for ann
        GameServer.responders.put("$Mod.report", (in, user) -> {
            sent.add("report " + in.getInt("otherId") + " " + in.getUtfString("flagType"));
            return AppRun.ok();
        });
        reportBobFromHisAvatar();
        ReportFragment report = (ReportFragment) run.engine.game.getFragment(FragmentStateType.REPORT);
        run.until(() -> report.fullyOpen);

        // The first report tap comes before any reason is chosen. The final assert allows only one
        // request, so it must not send.
        run.tap(report.report.bounds);
        run.tap(report.checkRude.bounds);
        run.tap(report.report.bounds);
        run.until(() -> !sent.isEmpty());
        // The rude box is sent with the flag type "behavior".
        assertEquals(Arrays.asList("report 9 behavior"), sent);
    }

    @Test
    public void aModeratorMutesAUserForTheChosenTimeWithAComment() throws InterruptedException {
        GameServer.responders.put("$Mod.MuteUsr", (in, user) -> {
            sent.add("mute " + in.getInt("user_id_mute") + " " + in.getInt("mute_hours") + " " + in.getUtfString("mod_comment"));
            ISFSObject out = AppRun.ok();
            out.putUtfString("msg", "bob muted");
            return out;
        });
        ReportModFragment mod = reportBobAsModerator();
        MuteModFragment mute = (MuteModFragment) run.engine.game.getFragment(FragmentStateType.MUTE_MOD_FRAGMENT);
        run.tap(mod.mute.bounds);
        run.until(() -> mute.fullyOpen);

        run.tap(mute.removeUpload.bounds); // one day more than the 3 hours it starts with
        // The first mute tap, with the comment "no", must not send anything: only the later "spam
        // links" request reaches the server.
        mute.inputField.setContent("no");
        run.tap(mute.mute.bounds);
        mute.inputField.setContent("spam links");
        run.tap(mute.mute.bounds);
        run.until(() -> !sent.isEmpty());
        // The expected 27 hours are the 3 it starts with plus one day.
        assertEquals(Arrays.asList("mute 9 27 spam links"), sent);
        assertTrue(run.engine.initializer.getUser(9).getGlobalMuted());
    }

    @Test
    public void aModeratorReadsTheUsersHistoryPageByPage() throws InterruptedException {
        // Each page carries two entries. The responder adds to sent before checking it, so the
        // first call (size 1) leaves "end" unset and the second (size 2) sets it.
        GameServer.responders.put("$Mod.GetUserModHst", (in, user) -> {
            sent.add("history " + in.getInt("other_uid") + " from " + in.getInt("page_start"));
            ISFSObject out = AppRun.ok();
            out.putLong("now", 10000L);
            for (int i = 0; i < 2; i++) {
                out.putInt("oid_" + i, i);
                out.putInt("targ_uid_" + i, 9);
                out.putInt("mod_uid_" + i, 42);
                out.putLong("ac_tm_" + i, 5000L + i);
                out.putUtfString("mod_type_" + i, "muted");
                out.putUtfString("mod_un_" + i, "ann");
                out.putUtfString("mod_cmnt_" + i, "spam links");
                out.putUtfString("targ_av_path_" + i, "generic/generic1");
                out.putUtfString("targ_un_" + i, "bob");
            }
            if (sent.size() > 1) out.putBool("end", true);
            return out;
        });
        GameServer.responders.put("$Mod.GetUsrAcHst", (in, user) -> {
            sent.add("all users' actions from " + in.getInt("page_start"));
            // This responder only records a call; the exact assert below requires that it is never
            // called.
            return null;
        });
        ReportModFragment mod = reportBobAsModerator();

        run.tap(mod.userHistory.bounds);
        run.until(() -> sent.size() > 1);
        run.frames(30);
        // Pages start at 0 and then 2, one step per two entries received, and the "end" on the
        // second page stops the paging.
        assertEquals(Arrays.asList("history 9 from 0", "history 9 from 2"), sent);
    }
}
