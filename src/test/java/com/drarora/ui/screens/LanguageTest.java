/*
 * Switches the language to Spanish and saves the choice, calling the language manager directly as
 * the Settings list would. It then runs one frame and checks three things: the string table, the
 * label of a login button already built, and the stored preference.
 */
package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.LanguageManager;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class LanguageTest {

    @Test
    public void choosingSpanishLoadsItsFileAndRelabelsTheScreen() throws Exception {
        AppRun run = AppRun.start();
        EngineController engine = run.engine;

        // What Settings' language list does on a language's box and on its confirm button.
        engine.languageManager.onUserSetsLang(LanguageManager.Language.SPANISH);
        engine.languageManager.persistCurrentLang();
        run.frames(1);

        assertEquals("Iniciar sesión", engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"));
        assertEquals("Iniciar sesión", ((GameProvider) engine.game).loginMainGroup.loginExisting.label);
        // The saved choice is read back from this preferences file under key prefLangIso, so
        // persistCurrentLang must have run before this read.
        assertEquals("spa", Gdx.app.getPreferences("UsLaPrefs.prefs").getString("prefLangIso"));
    }
}
