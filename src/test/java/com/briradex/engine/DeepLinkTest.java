/*
 * Checks how links reach TransitionManager through MainActivity. A link given as the launch intent
 * at cold start schedules nothing. The same link delivered as a new intent, or an internalDeepLink
 * extra, sets the scheduled wall, thread and post ids. Two further tests run the app: a
 * password-reset link's token goes to the server check and leads to the new-password screen, and a
 * shared web link resolves to MainActivity and opens the thread it names.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** In the engine's package, to read the deep link that MainActivity's router schedules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class DeepLinkTest {

    @Test
    public void linksRouteOnNewIntentButNotOnColdStart() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/r-wid.7-tid.12-"));
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).create().start();
        TransitionManager transitions = activity.get().engine.transitionManager;
        // create() and start() ran with the link as the launch intent, yet no deep-link transition
        // is scheduled.
        assertFalse(transitions.deeplinkTransitionScheduled);

        activity.newIntent(launch);
        // The link's wid and tid fields give wall 7 and thread 12. With no pid field, the post id
        // stays -1.
        assertTrue(transitions.deeplinkTransitionScheduled);
        assertEquals(7, transitions.scheduledWallId);
        assertEquals(12, transitions.scheduledThreadId);
        assertEquals(-1, transitions.scheduledPostId);

        // The extra uses the same wid, tid and pid fields after its own prefix, here giving wall 8
        // and post 3.
        activity.newIntent(new Intent().putExtra("internalDeepLink", "push-wid.8-tid.13-pid.3-"));
        assertEquals(8, transitions.scheduledWallId);
        assertEquals(3, transitions.scheduledPostId);
    }

    @Test
    public void passwordResetLinkReachesTheNewPasswordScreenWhenTheCheckIsAnsweredAtOnce() throws InterruptedException {
        List<String> tokens = new ArrayList<String>();
        // Answers each $Acct.ChkPwTknMtch request at once with success and records the token that
        // was sent.
        GameServer.responders.put("$Acct.ChkPwTknMtch", (in, user) -> {
            tokens.add(in.getUtfString("token"));
            ISFSObject out = new SFSObject();
            out.putBool("success", true);
            return out;
        });
        MainActivity activity = StartRun.launch(false);
        GdxHost.start(activity, 720, 1280);
        EngineController engine = activity.engine;
        // Waits up to 300 frames for LOGIN_MAIN with the client in the holding room before the
        // link is delivered.
        for (int i = 0; i < 300 && !(engine.state.stateType == EngineStateType.LOGIN_MAIN && engine.roomManager.inHoldingRoom()); i++) GdxHost.frame(activity);

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/r-pwtkn.ab12-")));
        // Allows up to 200 frames for the check to be answered and the new-password screen to be
        // reached. Exactly one token, ab12 from the link's pwtkn field, must have been sent.
        for (int i = 0; i < 200 && engine.state.stateType != EngineStateType.RESET_PASSWORD_NEW_PW; i++) GdxHost.frame(activity);
        assertEquals(Collections.singletonList("ab12"), tokens);
        assertEquals(EngineStateType.RESET_PASSWORD_NEW_PW, engine.state.stateType);
    }

    @Test
    public void sharedLinkResolvesToMainActivityAndOpensItsThreadInTheRunningApp() throws InterruptedException {
        AppRun run = AppRun.signedIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.app.example/share?cgdl=fb-wid.7-tid.12-chat"));
        // The share link must resolve to MainActivity through the package's intent filters.
        assertEquals(new ComponentName(run.activity, MainActivity.class), link.resolveActivity(run.activity.getPackageManager()));

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(run.activity, link);
        // The deep link inside the link's cgdl parameter must open the wall screen focused on
        // thread 12.
        run.until(() -> run.engine.state.stateType == EngineStateType.WALL);
        assertEquals(EngineStateType.WALL, run.engine.state.stateType);
        assertEquals(12, run.engine.wallManager.getFocusWallThread().getId());
    }
}
