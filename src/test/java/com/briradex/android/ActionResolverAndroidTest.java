/*
 * Checks two paths through ActionResolverAndroid. sendEmail must start a chooser whose wrapped
 * intent carries the mail type and the single recipient. A paste, when nothing has been put on the
 * clipboard, must leave a focused login field's text exactly as typed. The first test builds only
 * the activity. The second first runs the whole app through AppRun to the existing-account login
 * screen.
 */
package com.briradex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.input.InputField;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;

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

        // The started activity is the chooser, and the mail intent itself rides in its
        // EXTRA_INTENT extra, so the checks read that wrapped intent rather than the chooser.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"help@chat.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void pasteFromAnEmptyClipboardAddsNothing() throws Exception {
        AppRun run = AppRun.start();
        run.engine.transitionManager.transitionTo(EngineStateType.LOGIN_EXISTING, false);
        run.until(() -> run.engine.state.stateType == EngineStateType.LOGIN_EXISTING);
        InputField username = AppRun.field(run.engine.game.getScreen(EngineStateType.LOGIN_EXISTING), "inputUsernameField");
        // Tapping the field's bounds focuses the platform EditText that mirrors it. Appending
        // there and running one frame carries the typed text into the engine field.
        run.tap(username.bounds);
        ((EditText) run.activity.getWindow().getDecorView().findFocus()).append("ann");
        run.frames(1);

        run.engine.actionResolver.getClipboardContents(run.engine); // what the field's paste button asks
        // This test never puts anything on the clipboard, so after the frame that carries out the
        // paste the field must still hold just the three typed letters.
        run.frames(1);
        assertEquals("ann", username.getContent());
    }
}
