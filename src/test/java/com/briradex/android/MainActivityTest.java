package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class MainActivityTest {

    @Test
    public void startLoadsAssetsConnectsAndReachesFirstScreen() throws InterruptedException {
        MainActivity activity = StartRun.launch(false);
        GdxHost.start(activity, 720, 1280);
        EngineController engine = activity.engine;
        for (int i = 0; i < 300 && engine.state.stateType != EngineController.EngineStateType.LOGIN_MAIN; i++) {
            GdxHost.frame(activity);
        }

        assertTrue(engine.game.assetProvider.INITIAL_ASSETS_LOADED);
        assertNotNull(engine.game.assetProvider.fontMain);
        assertNotNull(engine.game.assetProvider.atlas.findRegion("ui/button"));
        assertTrue(engine.connectionManager.getSfsClient().isConnected());
        assertEquals(ConnectionManager.UserType.GUEST, engine.connectionManager.getUserType());
        assertEquals(EngineController.EngineStateType.LOGIN_MAIN, engine.state.stateType);
    }
}
