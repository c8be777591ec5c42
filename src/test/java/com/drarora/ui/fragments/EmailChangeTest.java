/*
 * Drives the account email change through the screens of a signed-in app. Two GameServer
 * responders share a one-element array: the read answers with it and the update overwrites it, so
 * whatever the server accepted shows in the next read and in the asserts. The test goes from the
 * line menu through the side menu's Settings button and the third settings tab to the email row.
 * There it enters an address the changer must refuse, then a valid one that must reach the server.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;

import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.RightFragment;
import com.briradex.host.ShadowAndroidGraphics;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class EmailChangeTest {

    @Test
    public void settingsEmailRowShowsTheAccountsEmailRefusesAnInvalidOneAndSavesAValidOne() throws Exception {
        // A one-element array, because the responder lambdas need an effectively final variable
        // they can still write through.
        String[] email = {"ann@old.example"};
        GameServer.responders.put("$Acct.GtAcctEml", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putUtfString("email", email[0]);
            return out;
        });
        // Stores whatever address the client sends, so the last assert sees exactly what the
        // update carried.
        GameServer.responders.put("$Acct.UpdtAcctEml", (in, user) -> {
            email[0] = in.getUtfString("email");
            return AppRun.ok();
        });
        AppRun run = AppRun.signedIn();
        LineMenuFragment line = (LineMenuFragment) run.engine.game.getFragment(FragmentStateType.TOP_RIGHT_LINE_MENU);
        run.tap(line.menu.bounds);
        run.frames(60);
        // The side menu's buttons are not visible from here; the list is read to tap the real one.
        Field menuList = RightFragment.class.getDeclaredField("menuList");
        menuList.setAccessible(true);
        // The list is cast unchecked to buttons; every button labelled "Settings" gets tapped.
        for (Button b : (List<Button>) menuList.get(run.engine.rightFragment))
            if (b.label.equals("Settings")) run.tap(b.bounds);
        SettingsFragment settings = (SettingsFragment) run.engine.game.getFragment(FragmentStateType.SETTINGS);
        run.until(() -> settings.fullyOpen);
        run.tap(settings.tab3.bounds);
        run.frames(30);
        SlideBase emailRow = null;
        for (SlideBase s : settings.other.getSlides())
            if (s.title.equals(run.engine.languageManager.getLang(PrefType.EMAIL.getTitle()))) emailRow = s;
        EmailChangerFragment changer = (EmailChangerFragment) run.engine.game.getFragment(FragmentStateType.EMAIL_CHANGER);

        run.tap(emailRow.drawBounds);
        // The current address only arrives with the GtAcctEml answer, so the wait covers both the
        // opening animation and that reply.
        run.until(() -> changer.fullyOpen && changer.currentEmailString.equals("ann@old.example"));
        assertEquals("ann@old.example", changer.currentEmailString);
        // "ann at new" has no "@", and the test expects it to be refused.
        changer.inputEmailField.setContent("ann at new");
        run.tap(changer.yep.bounds);
        run.until(() -> changer.fullyClosed);
        run.frames(30);
        // The changer has closed and 30 more frames have run, yet the stored address is still the
        // old one, so no update reached the responder.
        assertEquals("ann@old.example", email[0]);

        // The row is tapped again because the changer closed after the refused attempt.
        run.tap(emailRow.drawBounds);
        run.until(() -> changer.fullyOpen);
        changer.inputEmailField.setContent("ann@new.example");
        run.tap(changer.yep.bounds);
        // The wait ends as soon as the update responder has written the new address.
        run.until(() -> email[0].equals("ann@new.example"));
        assertEquals("ann@new.example", email[0]);
    }
}
