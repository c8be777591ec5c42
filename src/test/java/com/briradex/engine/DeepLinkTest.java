package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.briradex.android.MainActivity;
import com.briradex.host.ShadowAndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** In the engine's package, to read the deep link that MainActivity's router schedules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class DeepLinkTest {

    @Test
    public void linksRouteOnNewIntentButNotOnColdStart() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/r-wid.7-tid.12-"));
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).create().start();
        TransitionManager transitions = activity.get().engine.transitionManager;
        assertFalse(transitions.deeplinkTransitionScheduled);

        activity.newIntent(launch);
        assertTrue(transitions.deeplinkTransitionScheduled);
        assertEquals(7, transitions.scheduledWallId);
        assertEquals(12, transitions.scheduledThreadId);
        assertEquals(-1, transitions.scheduledPostId);

        activity.newIntent(new Intent().putExtra("internalDeepLink", "push-wid.8-tid.13-pid.3-"));
        assertEquals(8, transitions.scheduledWallId);
        assertEquals(3, transitions.scheduledPostId);
    }
}
