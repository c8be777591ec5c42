package com.briradex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briradex.host.ShadowAndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ActionResolverAndroidTest {

    @Test
    public void sendEmailOpensTheMailChooserFromTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        new ActionResolverAndroid(activity).sendEmail("PW RESET AUTO", "body", "help@chat.example");

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"help@chat.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
