/*
 * Checks how an InputField trades text with the platform through the engine's input manager. Every
 * resolver call is logged as "name [args]" and returns null. The tests give the field focus, feed
 * platform-side text, paste and enter events through engine.inputManager, and then read the
 * field's content, its pushes to the platform and its submit state. The field is capped at 10
 * characters, which produces the cut results the tests expect.
 */
package com.briradex.engine.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController;
import com.briradex.engine.TestGdx;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.interfacing.GameProviderBase;
import com.drarora.AssetProvider;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputFieldTest {

    EngineController engine;
    InputField field;
    /** Calls that reached the platform, as "name [args]". */
    List<String> platform = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestGdx.install();
        ActionResolver resolver = (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
                new Class<?>[]{ActionResolver.class}, (proxy, m, a) -> {
                    platform.add(m.getName() + " " + Arrays.toString(a));
                    return null;
                });
        engine = new EngineController(resolver, "desktop", false, "", "en", "US");
        // A GameProviderBase with an AssetProvider is set up before the field is built.
        engine.game = new GameProviderBase(engine);
        engine.game.assetProvider = new AssetProvider(engine, engine.game);
        field = new InputField(engine);
        field.setMaxChars(10);
    }

    @Test
    public void platformTextReachesOnlyTheFocusedFieldFilteredAndCut() {
        // No field has focus yet, so this text goes nowhere.
        engine.inputManager.onFocusTextChanged("early", 0, 0, 5);
        assertEquals("", field.getContent());

        field.giveFocus();
        // Taking focus pushes the current content, still empty, together with the 10-character
        // cap.
        assertTrue(platform.contains("setInputContentsFromApp [, 10]"));
        engine.inputManager.onFocusTextChanged("hi \uD83D\uDE00 there, friend", 0, 0, 19);
        // The emoji's surrogate pair is dropped first, leaving "hi  there, friend". The cut to 10
        // characters then keeps "hi  there,", with two spaces where the emoji was.
        assertEquals("hi  there,", field.getContent());

        field.setTakesEmojis(true);
        // With emojis allowed, the pair is kept. "a" plus the pair is 3 chars, under the cap.
        engine.inputManager.onFocusTextChanged("a\uD83D\uDE00", 0, 0, 3);
        assertEquals("a\uD83D\uDE00", field.getContent());

        field.removeFocus(false);
        // After focus is removed, the field ignores platform text and keeps its last content.
        engine.inputManager.onFocusTextChanged("late", 0, 0, 4);
        assertEquals("a\uD83D\uDE00", field.getContent());
        assertFalse(field.isHasFocus());
    }

    @Test
    public void textSetByTheAppIsPushedToThePlatformOnlyWhileFocused() {
        field.setContent("draft");
        // Setting content while unfocused does not push it to the platform.
        assertFalse(platform.contains("setInputContentsFromApp [draft, 10]"));

        field.giveFocus();
        // The paste is appended and then cut: "draft pasted" has 12 characters and becomes "draft
        // past". The result is then pushed with the cap.
        engine.inputManager.onPasteContentGrabbed(" pasted");
        assertEquals("draft past", field.getContent());
        assertTrue(platform.contains("setInputContentsFromApp [draft past, 10]"));
    }

    @Test
    public void enterIsPolledOnceAndTheMenuSubmitCallsTheCallback() {
        int[] callbacks = {0};
        field.registerCallback(() -> callbacks[0]++);
        field.giveFocus();

        // Enter sets a flag that wasSubmitFired clears when it is read, so a second read returns
        // false. Enter does not run the registered callback.
        engine.inputManager.onEnterPressed();
        assertTrue(field.wasSubmitFired());
        assertFalse(field.wasSubmitFired());
        assertEquals(0, callbacks[0]);

        // The menu submit runs the callback directly and does not set the polled flag.
        field.onMenuSubmitPressed();
        assertEquals(1, callbacks[0]);
        assertFalse(field.wasSubmitFired());
    }
}
