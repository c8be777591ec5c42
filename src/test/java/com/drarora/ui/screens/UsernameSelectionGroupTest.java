package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.host.GdxHost;
import com.briradex.host.ShadowAndroidGraphics;
import com.briradex.host.StartRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class UsernameSelectionGroupTest {

    private MainActivity activity;

    private void framesUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) GdxHost.frame(activity);
    }

    private void touch(int action, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        ((AndroidGraphics) activity.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        GdxHost.frame(activity);
    }

    @Test
    public void facebookNewcomerPicksAFreeNameAndMovesOnToAvatarBirthday() throws InterruptedException {
        GameServer.responders.put("$SignUp.checkFacebookIDReg", (in, user) -> {
            ISFSObject out = new SFSObject();
            out.putBool("success", false);
            return out;
        });
        GameServer.responders.put("$SignUp.checkUsernameOpen", (in, user) -> {
            ISFSObject out = new SFSObject();
            out.putBool("success", !in.getUtfString("un").equals("takenname"));
            out.putUtfString("un", in.getUtfString("un"));
            return out;
        });
        // The data warning was agreed to on an earlier start, so its popup does not cover the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.drarora.chat.rooms.test.prefsGeneral", 0)
                .edit().putBoolean("datawarning", false).commit();
        activity = StartRun.launch(false);
        GdxHost.start(activity, 720, 1280);
        EngineController engine = activity.engine;
        framesUntil(() -> engine.state.stateType == EngineStateType.LOGIN_MAIN);

        engine.netManager.facebookUserInfoGotten("Fb Name", "1234");
        framesUntil(() -> engine.state.stateType == EngineStateType.USERNAME_SELECTION);
        UsernameSelectionGroup screen = (UsernameSelectionGroup) engine.game.getScreen(EngineStateType.USERNAME_SELECTION);

        screen.inputUsernameField.setContent("takenname");
        framesUntil(() -> "Username Already Taken".equals(screen.availabilityMessage));
        assertEquals("Username Already Taken", screen.availabilityMessage);

        screen.inputUsernameField.setContent("newname");
        framesUntil(() -> "Looking Good!".equals(screen.availabilityMessage));
        assertEquals("Looking Good!", screen.availabilityMessage);

        float x = screen.submit.bounds.x + screen.submit.bounds.width / 2;
        float y = 1280 - (screen.submit.bounds.y + screen.submit.bounds.height / 2);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        framesUntil(() -> engine.state.stateType == EngineStateType.AVATAR_BIRTHDAY);

        assertEquals(EngineStateType.AVATAR_BIRTHDAY, engine.state.stateType);
        assertEquals("newname", engine.netManager.regDetails.getUn());
    }
}
