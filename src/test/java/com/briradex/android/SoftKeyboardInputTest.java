/*
 * Checks that an engine InputField and the activity's softkeyInput stay in step without any
 * rendering. Giving focus copies the field's text and cursor to the platform view. Text appended
 * there flows back to the field, cut to the field's character limit. runPosted does what a frame
 * would do with the work queued on the activity.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Array;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.AssetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class SoftKeyboardInputTest {

    /** What a frame would run of the work posted to the engine's thread. */
    private static void runPosted(MainActivity activity) {
        Array<Runnable> posted = activity.getRunnables();
        while (posted.size > 0) posted.removeIndex(0).run();
    }

    @Test
    public void focusedFieldAndKeyboardInputShareTheirText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        EngineController engine = activity.engine;
        // Only a game provider and an asset provider are set up for the field, not a running game.
        engine.game = new GameProviderBase(engine);
        engine.game.assetProvider = new AssetProvider(engine, engine.game);
        InputField field = new InputField(engine);
        field.setMaxChars(10);
        field.setContent("draft");

        field.giveFocus();
        runPosted(activity);
        assertEquals("draft", activity.softkeyInput.getText().toString());
        // The cursor is placed at the end of the five-character draft.
        assertEquals(5, activity.softkeyInput.getSelectionStart());

        activity.softkeyInput.append(" more text");
        runPosted(activity);
        // setMaxChars(10) cuts "draft more text" (15 characters) to its first ten, "draft more".
        assertEquals("draft more", field.getContent());
    }
}
