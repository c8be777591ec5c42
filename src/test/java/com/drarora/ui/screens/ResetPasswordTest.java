/*
 * Runs the forgot-password flow against responders put into GameServer.responders before
 * AppRun.start(). The first test goes from the login screen through token entry to the
 * new-password screen. It checks that mismatched passwords send nothing, then that matching ones
 * reset and sign in. The second test opens a reset link while the token screen is showing. The
 * third hands tokens to the new-password screen directly and checks which one is sent. Responders
 * record what the client sent in lists that the assertions read.
 */
package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.briradex.engine.EngineController.EngineStateType;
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
public class ResetPasswordTest {

    @Test
    public void forgotPasswordTakesTheMailedTokenRefusesAMismatchAndSignsInWithTheNewPassword() throws InterruptedException {
        GameServer.responders.put("$Acct.RqPwRstTk", (in, user) -> AppRun.ok());
        GameServer.responders.put("$Acct.ChkPwTknMtch", (in, user) -> {
            ISFSObject out = AppRun.ok();
            // The check succeeds only for this username together with this token; any other pair
            // gives success false.
            out.putBool("success", in.getUtfString("un").equals("ann") && in.getUtfString("token").equals("tok123"));
            return out;
        });
        List<ISFSObject> resets = new ArrayList<ISFSObject>();
        GameServer.responders.put("$Acct.ResetPwdWthTkn", (in, user) -> {
            resets.add(in);
            ISFSObject out = AppRun.ok();
            // Same rule as the check. The reply also echoes newPw as pw_encrypted and gives user
            // id 42, which the last assertion expects as the signed-in user's id.
            out.putBool("success", in.getUtfString("un").equals("ann") && in.getUtfString("token").equals("tok123"));
            out.putInt("user_id", 42);
            out.putUtfString("avatar_path", "generic/generic2");
            out.putUtfString("pw_encrypted", in.getUtfString("newPw"));
            return out;
        });
        AppRun run = AppRun.start();
        LoginMainGroup main = (LoginMainGroup) run.engine.game.getScreen(EngineStateType.LOGIN_MAIN);
        run.tap(main.loginBig.bounds);
        run.until(() -> run.engine.state.stateType == EngineStateType.LOGIN_EXISTING);

        LoginExistingGroup login = (LoginExistingGroup) run.engine.game.getScreen(EngineStateType.LOGIN_EXISTING);
        // The name is set before the forgot-password tap; the responders above succeed only for
        // this name.
        login.inputUsernameField.setContent("ann");
        run.tap(login.forgotPwButton.bounds);
        run.until(() -> run.engine.state.stateType == EngineStateType.RESET_PASSWORD_TOKEN);

        ResetPasswordTokenGroup token = (ResetPasswordTokenGroup) run.engine.game.getScreen(EngineStateType.RESET_PASSWORD_TOKEN);
        // The token goes into the field named inputUsernameField, and the responders check that
        // value as "token".
        token.inputUsernameField.setContent("tok123");
        run.tap(token.submit.bounds);
        run.until(() -> run.engine.state.stateType == EngineStateType.RESET_PASSWORD_NEW_PW);

        ResetPasswordNewPasswordGroup newPw = (ResetPasswordNewPasswordGroup) run.engine.game.getScreen(EngineStateType.RESET_PASSWORD_NEW_PW);
        newPw.inputPasswordField.setContent("newpass1");
        newPw.inputPasswordAgainField.setContent("newpass2");
        run.tap(newPw.submit.bounds);
        // Thirty frames give a request time to reach the responder; an empty resets list shows
        // none was sent for the mismatch.
        run.frames(30);
        assertTrue(resets.isEmpty());
        assertEquals(EngineStateType.RESET_PASSWORD_NEW_PW, run.engine.state.stateType);

        // Only the second field changes; with both now equal, the same tap sends the reset.
        newPw.inputPasswordAgainField.setContent("newpass1");
        run.tap(newPw.submit.bounds);
        // Waits for both HOME and a valid room, so the sign-in has also entered a room before the
        // assertions.
        run.until(() -> run.engine.state.stateType == EngineStateType.HOME && run.engine.roomManager.inValidRoom());
        assertEquals(EngineStateType.HOME, run.engine.state.stateType);
        assertEquals("newpass1", resets.get(0).getUtfString("newPw"));
        assertEquals(42, run.engine.initializer.getSelf().id);
    }

    @Test
    public void aResetLinkOpenedOnTheTokenScreenReachesTheNewPasswordScreenAndStaysThere() throws InterruptedException {
        GameServer.responders.put("$Acct.RqPwRstTk", (in, user) -> AppRun.ok());
        // Here the token check replies with AppRun.ok() alone, without a success flag.
        GameServer.responders.put("$Acct.ChkPwTknMtch", (in, user) -> AppRun.ok());
        AppRun run = AppRun.start();
        run.tap(((LoginMainGroup) run.engine.game.getScreen(EngineStateType.LOGIN_MAIN)).loginBig.bounds);
        run.until(() -> run.engine.state.stateType == EngineStateType.LOGIN_EXISTING);
        LoginExistingGroup login = (LoginExistingGroup) run.engine.game.getScreen(EngineStateType.LOGIN_EXISTING);
        login.inputUsernameField.setContent("ann");
        run.tap(login.forgotPwButton.bounds);
        run.until(() -> run.engine.state.stateType == EngineStateType.RESET_PASSWORD_TOKEN);

        // Delivers a VIEW intent carrying the link to the running activity through onNewIntent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(run.activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.app.example/r-pwtkn.ab12cd-")));
        run.until(() -> run.engine.state.stateType == EngineStateType.RESET_PASSWORD_NEW_PW);
        // Seventy more frames check that the screen stays put and is not moved on by a later
        // transition.
        run.frames(70);
        assertEquals(EngineStateType.RESET_PASSWORD_NEW_PW, run.engine.state.stateType);
    }

    @Test
    public void aTokenHandedToTheNewPasswordScreenIsSentWithTheTypedPassword() throws InterruptedException {
        List<ISFSObject> resets = new ArrayList<ISFSObject>();
        GameServer.responders.put("$Acct.ResetPwdWthTkn", (in, user) -> {
            resets.add(in);
            return AppRun.ok();
        });
        AppRun run = AppRun.start();
        // A stored username and a last requested token are set up first. The assertion below shows
        // that the token sent is the one passed last to updateToken, not this one.
        run.engine.userPrefs.persistTokenRequestUn("ann");
        run.engine.connectionManager.setLastRequestedPasswordToken("tok123");
        // Called on a new group, not the screen fetched below; the assertion shows this token is
        // not sent either.
        new ResetPasswordNewPasswordGroup(run.engine).updateToken("tok456");

        run.engine.transitionManager.transitionTo(EngineStateType.RESET_PASSWORD_NEW_PW, false);
        run.until(() -> run.engine.state.stateType == EngineStateType.RESET_PASSWORD_NEW_PW);
        ResetPasswordNewPasswordGroup newPw = (ResetPasswordNewPasswordGroup) run.engine.game.getScreen(EngineStateType.RESET_PASSWORD_NEW_PW);
        newPw.inputPasswordField.setContent("newpass1");
        newPw.inputPasswordAgainField.setContent("newpass1");
        // No submit tap follows: with both password fields equal, this call is expected to send
        // the reset itself, which run.until waits for.
        newPw.updateToken("tok789");
        run.until(() -> !resets.isEmpty());
        assertEquals("tok789", resets.get(0).getUtfString("token"));
        assertEquals("newpass1", resets.get(0).getUtfString("newPw"));
    }
}
