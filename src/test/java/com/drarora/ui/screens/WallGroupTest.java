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
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class WallGroupTest {

    @Test
    public void wallScreenOpensTheBoardAndShowsTheWallsThreads() throws InterruptedException {
        GameServer.responders.put("$Wall.getTopThreads", (in, user) -> {
            ISFSObject out = new SFSObject();
            out.putBool("success", true);
            out.putInt("wall_id", in.getInt("rg_id"));
            out.putInt("thread_id_0", 5);
            out.putUtfString("name_0", "First thread");
            out.putInt("t_o_id_0", 0);
            out.putInt("l_c_0", 0);
            out.putInt("p_c_0", 2);
            out.putLong("cr_t_0", 0L);
            out.putUtfString("im_pa_0", "");
            out.putUtfString("col_0", "ffffff");
            out.putUtfString("av_cr_0", "generic/generic1");
            out.putUtfString("un_cr_0", "poster");
            out.putInt("uid_c_0", 9);
            out.putBool("max_reached", true);
            return out;
        });
        AppRun run = AppRun.start();
        EngineController engine = run.engine;

        engine.transitionManager.transitionTo(EngineStateType.WALL, false);
        FragmentBase board = engine.game.getFragment(FragmentStateType.WALL_OVERVIEW);
        run.until(() -> board.fullyOpen);

        assertEquals(EngineStateType.WALL, engine.state.stateType);
        assertTrue(board.fullyOpen);
        WallThread thread = engine.wallManager.getWall(engine.wallManager.getFocusRoomGroup().getId()).getWallThread(5);
        assertEquals("First thread", thread.getName());
        assertEquals("poster", thread.getCreator().username);
    }
}
