/*
 * Checks what ActionResolverAndroid.onSignUpScreenOpened leaves in the ConnectionManager when Play
 * services cannot answer: an empty integrity token and an age-signals status string of -1.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;

import com.briradex.engine.network.ConnectionManager;
import com.briradex.host.ShadowAndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PlaySignalsTest {

    @Test
    public void signUpRequestsReachTheEngineAsUnavailableWithoutPlay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // A new ConnectionManager, so nothing set during activity creation affects the two values
        // read below.
        activity.engine.connectionManager = new ConnectionManager(activity.engine);

        new ActionResolverAndroid(activity).onSignUpScreenOpened();

        assertEquals("", activity.engine.connectionManager.getGpIntegrityToken());
        assertEquals("-1", activity.engine.connectionManager.androidAgeSignalsStatusString);
    }
}
