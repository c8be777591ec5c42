/*
 * Runs the full MainActivity on a frame loop to check start-up, back-key navigation and a surface
 * change while paused. The start-up test steps frames through GdxHost itself. The other two use
 * AppRun, which starts the app and then advances it with until, frames and signIn. Each test
 * inspects the engine's state, fragments or laid-out button bounds rather than rendered output.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class MainActivityTest {

    @Test
    public void startLoadsAssetsConnectsAndReachesFirstScreen() throws InterruptedException {
        MainActivity activity = StartRun.launch(false);
        GdxHost.start(activity, 720, 1280);
        EngineController engine = activity.engine;
        // Runs at most 300 frames and stops early once the engine reaches LOGIN_MAIN. If the cap
        // is hit, the assertions below show which part of start-up did not finish.
        for (int i = 0; i < 300 && engine.state.stateType != EngineController.EngineStateType.LOGIN_MAIN; i++) {
            GdxHost.frame(activity);
        }

        assertTrue(engine.game.assetProvider.INITIAL_ASSETS_LOADED);
        assertNotNull(engine.game.assetProvider.fontMain);
        assertNotNull(engine.game.assetProvider.atlas.findRegion("ui/button"));
        // By the first screen the SmartFox client must already be connected and the user typed as
        // a guest.
        assertTrue(engine.connectionManager.getSfsClient().isConnected());
        assertEquals(ConnectionManager.UserType.GUEST, engine.connectionManager.getUserType());
        assertEquals(EngineController.EngineStateType.LOGIN_MAIN, engine.state.stateType);
    }

    /**
     * A full press is a down event followed by an up event, both sent through dispatchKeyEvent.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyStepsBackToTheFirstScreenAndOnHomeOffersExit() throws InterruptedException {
        AppRun run = AppRun.start();
        EngineController engine = run.engine;
        engine.transitionManager.transitionTo(EngineStateType.LOGIN_EXISTING, false);
        run.until(() -> engine.state.stateType == EngineStateType.LOGIN_EXISTING);

        // From LOGIN_EXISTING, one back press must return to LOGIN_MAIN.
        pressBack(run.activity);
        run.until(() -> engine.state.stateType == EngineStateType.LOGIN_MAIN);
        assertEquals(EngineStateType.LOGIN_MAIN, engine.state.stateType);

        // Once signed in, a back press must open the exit fragment instead of navigating. Either
        // opening or fully open is accepted, since the check may land mid-animation.
        run.signIn();
        pressBack(run.activity);
        FragmentBase exit = ((GameProvider) engine.game).exitFragment;
        run.until(() -> exit.opening || exit.fullyOpen);
        assertTrue(exit.opening || exit.fullyOpen);
    }

    @Test
    public void aTurnWhileInTheBackgroundIsLaidOutOnReturn() throws Exception {
        AppRun run = AppRun.start();
        EngineController engine = run.engine;
        // A GL10 whose every method returns null, made only to fill onSurfaceChanged's parameter.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

        // As the device does: the app pauses, its surface turns to landscape, then the app resumes.
        engine.pause();
        ((AndroidGraphics) run.activity.getGraphics()).onSurfaceChanged(gl, 1280, 720);
        engine.resume();
        // Two frames after resume give the engine the chance to lay the screen out for the new
        // landscape size.
        run.frames(2);

        Button register = AppRun.field(engine.game.getScreen(EngineStateType.LOGIN_MAIN), "register");
        // The register button is placed at 55% of width and 62% of height. With a 1280 x 720
        // surface that is x 704 and y 446.4, each checked within half a pixel.
        assertEquals(1280 * 0.55f, register.bounds.x, 0.5f);
        assertEquals(720 * 0.62f, register.bounds.y, 0.5f);
    }
}
