package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController;
import com.briradex.engine.LanguageManager;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;
import com.drarora.GameProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class LanguageTest {

    @Test
    public void choosingSpanishLoadsItsFileAndRelabelsTheScreen() throws Exception {
        MainActivity activity = StartRun.launch(false);
        GdxHost.start(activity, 720, 1280);
        EngineController engine = activity.engine;
        for (int i = 0; i < 300 && engine.state.stateType != EngineController.EngineStateType.LOGIN_MAIN; i++) {
            GdxHost.frame(activity);
        }

        // What Settings' language list does on a language's box and on its confirm button.
        engine.languageManager.onUserSetsLang(LanguageManager.Language.SPANISH);
        engine.languageManager.persistCurrentLang();
        GdxHost.frame(activity);

        assertEquals("Iniciar sesión", engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"));
        assertEquals("Iniciar sesión", ((GameProvider) engine.game).loginMainGroup.loginExisting.label);
        assertEquals("spa", Gdx.app.getPreferences("UsLaPrefs.prefs").getString("prefLangIso"));
    }
}
