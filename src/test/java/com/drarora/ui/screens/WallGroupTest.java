package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;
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
        MainActivity activity = StartRun.launch(false);
        GdxHost.start(activity, 720, 1280);
        EngineController engine = activity.engine;
        for (int i = 0; i < 300 && engine.state.stateType != EngineStateType.LOGIN_MAIN; i++) GdxHost.frame(activity);

        engine.transitionManager.transitionTo(EngineStateType.WALL, false);
        FragmentBase board = engine.game.getFragment(FragmentStateType.WALL_OVERVIEW);
        for (int i = 0; i < 100 && !board.fullyOpen; i++) GdxHost.frame(activity);

        assertEquals(EngineStateType.WALL, engine.state.stateType);
        assertTrue(board.fullyOpen);
        WallThread thread = engine.wallManager.getWall(engine.wallManager.getFocusRoomGroup().getId()).getWallThread(5);
        assertEquals("First thread", thread.getName());
        assertEquals("poster", thread.getCreator().username);
    }
}
