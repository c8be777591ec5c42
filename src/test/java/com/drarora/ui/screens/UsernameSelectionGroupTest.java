/*
 * Sends a Facebook newcomer through username selection. The $SignUp.checkFacebookIDReg responder
 * answers success false, and the test then waits for USERNAME_SELECTION. The username responder
 * refuses one name and accepts all others, and the screen's availability message follows each
 * answer. The accepted name is the one held in regDetails once AVATAR_BIRTHDAY is reached.
 */
package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;

import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.ui.fragments.AppRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class UsernameSelectionGroupTest {

    @Test
    public void facebookNewcomerPicksAFreeNameAndMovesOnToAvatarBirthday() throws InterruptedException {
        GameServer.responders.put("$SignUp.checkFacebookIDReg", (in, user) -> {
            ISFSObject out = new SFSObject();
            out.putBool("success", false);
            return out;
        });
        GameServer.responders.put("$SignUp.checkUsernameOpen", (in, user) -> {
            ISFSObject out = new SFSObject();
            // Only the exact name takenname is refused; the checked name is echoed back as un.
            out.putBool("success", !in.getUtfString("un").equals("takenname"));
            out.putUtfString("un", in.getUtfString("un"));
            return out;
        });
        AppRun run = AppRun.start();
        EngineController engine = run.engine;

        // Feeds a display name and an id as if they had come back from Facebook.
        engine.netManager.facebookUserInfoGotten("Fb Name", "1234");
        run.until(() -> engine.state.stateType == EngineStateType.USERNAME_SELECTION);
        UsernameSelectionGroup screen = (UsernameSelectionGroup) engine.game.getScreen(EngineStateType.USERNAME_SELECTION);

        screen.inputUsernameField.setContent("takenname");
        run.until(() -> "Username Already Taken".equals(screen.availabilityMessage));
        assertEquals("Username Already Taken", screen.availabilityMessage);

        screen.inputUsernameField.setContent("newname");
        run.until(() -> "Looking Good!".equals(screen.availabilityMessage));
        assertEquals("Looking Good!", screen.availabilityMessage);

        // A character typed and deleted brings back the name checked last; the check ends again.
        screen.inputUsernameField.setContent("newnamex");
        run.frames(1);
        screen.inputUsernameField.setContent("newname");
        run.until(() -> "Looking Good!".equals(screen.availabilityMessage));
        assertEquals("Looking Good!", screen.availabilityMessage);

        run.tap(screen.submit.bounds);
        run.until(() -> engine.state.stateType == EngineStateType.AVATAR_BIRTHDAY);

        assertEquals(EngineStateType.AVATAR_BIRTHDAY, engine.state.stateType);
        // The name picked on this screen, not the Facebook display name, is what regDetails holds.
        assertEquals("newname", engine.netManager.regDetails.getUn());
    }
}
