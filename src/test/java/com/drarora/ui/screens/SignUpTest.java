/*
 * Follows e-mail sign-up from the register button, through username, e-mail and password, to the
 * birthday screen. Fourteen yearUp taps make the birthdate too recent, and the submit is refused
 * without calling the server. The same number of yearDown taps restores the date, and the sign-up
 * then reaches HOME as an official user with the id from the responder.
 */
package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class SignUpTest {

    @Test
    public void emailSignUpIsRefusedWhenBornTooRecentlyAndOtherwiseReachesHome() throws InterruptedException {
        GameServer.responders.put("$SignUp.checkUsernameOpen", (in, user) -> {
            ISFSObject out = AppRun.ok();
            out.putUtfString("un", in.getUtfString("un"));
            return out;
        });
        List<ISFSObject> submitted = new ArrayList<ISFSObject>();
        GameServer.responders.put("$SignUp.Submit", (in, user) -> {
            submitted.add(in);
            ISFSObject out = AppRun.ok();
            out.putInt("user_id", 77);
            return out;
        });
        AppRun run = AppRun.start();
        LoginMainGroup main = (LoginMainGroup) run.engine.game.getScreen(EngineStateType.LOGIN_MAIN);
        run.tap(main.register.bounds);
        run.until(() -> run.engine.state.stateType == EngineStateType.LOGIN_TYPE);

        LoginTypeGroup type = (LoginTypeGroup) run.engine.game.getScreen(EngineStateType.LOGIN_TYPE);
        type.inputUsernameField.setContent("newbie");
        type.inputEmailField.setContent("newbie@mail.example");
        type.inputPasswordField.setContent("hunter22");
        // Waits until the username check reports the name free and has finished, before the name
        // is changed.
        run.until(() -> type.usernameIsAvailable && !type.usernameCheckInProgress);
        // A character typed and deleted brings back the name checked last; the check ends again.
        type.inputUsernameField.setContent("newbiex");
        run.frames(1);
        type.inputUsernameField.setContent("newbie");
        run.until(() -> type.usernameIsAvailable && !type.usernameCheckInProgress);
        run.tap(type.submit.bounds);
        run.until(() -> run.engine.state.stateType == EngineStateType.AVATAR_BIRTHDAY);

        AvatarBirthdayGroup birthday = (AvatarBirthdayGroup) run.engine.game.getScreen(EngineStateType.AVATAR_BIRTHDAY);
        // Fourteen yearUp presses move the birth year recent enough for the refusal the test name
        // describes.
        for (int i = 0; i < 14; i++) run.tap(birthday.yearUp.bounds);
        run.tap(birthday.submit.bounds);
        // After thirty frames the state is still the birthday screen and $SignUp.Submit has not
        // been called.
        run.frames(30);
        assertEquals(EngineStateType.AVATAR_BIRTHDAY, run.engine.state.stateType);
        assertTrue(submitted.isEmpty());

        // The same count of yearDown presses returns the year to where it started, which is
        // accepted.
        for (int i = 0; i < 14; i++) run.tap(birthday.yearDown.bounds);
        run.tap(birthday.submit.bounds);
        run.until(() -> run.engine.state.stateType == EngineStateType.HOME && run.engine.roomManager.inValidRoom());
        assertEquals(EngineStateType.HOME, run.engine.state.stateType);
        assertEquals("newbie", submitted.get(0).getUtfString("username"));
        assertEquals("newbie@mail.example", submitted.get(0).getUtfString("regEmail"));
        // The user type is OFFICIAL after this e-mail sign-up, and the id 77 comes from the
        // $SignUp.Submit responder.
        assertEquals(ConnectionManager.UserType.OFFICIAL, run.engine.connectionManager.getUserType());
        assertEquals(77, run.engine.initializer.getSelf().id);
    }
}
