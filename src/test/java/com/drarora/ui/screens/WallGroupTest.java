/*
 * Opens the wall screen and waits for its overview fragment to open fully. It then checks that the
 * focus room group's wall holds thread 5 with the expected name and creator. The thread answer is
 * configured through AppRun.answerOneThread before start().
 */
package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class WallGroupTest {

    @Test
    public void wallScreenOpensTheBoardAndShowsTheWallsThreads() throws InterruptedException {
        AppRun.answerOneThread(() -> 2);
        AppRun run = AppRun.start();
        EngineController engine = run.engine;

        engine.transitionManager.transitionTo(EngineStateType.WALL, false);
        FragmentBase board = engine.game.getFragment(FragmentStateType.WALL_OVERVIEW);
        // Waits on the fragment's fullyOpen flag, not on the state type, which is asserted
        // afterwards.
        run.until(() -> board.fullyOpen);

        assertEquals(EngineStateType.WALL, engine.state.stateType);
        assertTrue(board.fullyOpen);
        // The thread is looked up by id 5 on the wall keyed by the focus room group's id.
        WallThread thread = engine.wallManager.getWall(engine.wallManager.getFocusRoomGroup().getId()).getWallThread(5);
        assertEquals("First thread", thread.getName());
        assertEquals("poster", thread.getCreator().username);
    }
}
