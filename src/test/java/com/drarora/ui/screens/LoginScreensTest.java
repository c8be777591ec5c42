/*
 * Drives the login screens through taps and keyboard input on a Robolectric activity. Each test
 * calls start() first, which fills the three fields shared by the helpers; type() and
 * answerPermissionRequest() use activity and run and fail until it has. The first test parks a
 * sign-up behind the accounts permission. The second opens the existing-account login in reviewer
 * mode. The third checks that field contents, focus and the soft keyboard follow taps between two
 * fields.
 */
package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.host.ShadowAndroidGraphics;
import com.drarora.GameProvider;
import com.drarora.ui.fragments.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class LoginScreensTest {

    private AppRun run;
    private MainActivity activity;
    private EngineController engine;

    /**
     * Must run at the start of each test, since the fields it sets are null until then.
     */
    private void start() throws InterruptedException {
        run = AppRun.start();
        activity = run.activity;
        engine = run.engine;
    }

    /** Types into the view that has the device's focus, as the soft keyboard does. */
    private void type(String text) throws InterruptedException {
        ((EditText) activity.getWindow().getDecorView().findFocus()).append(text);
        run.frames(1);
    }

    /** Answers the app's last permission request, as the device does. */
    private void answerPermissionRequest(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result array holds one entry, so it fits a request for a single permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void signUpParkedForTheAccountsPermissionGoesOnWhenItIsGranted() throws InterruptedException {
        start();
        // Before Android 8 the app asks for the accounts permission first.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        LoginMainGroup screen = (LoginMainGroup) engine.game.getScreen(EngineStateType.LOGIN_MAIN);
        run.tap(screen.register.bounds);
        // The tap only parks the sign-up: the flag stays true while the permission answer is
        // outstanding.
        assertTrue(screen.signupClickPending);

        // A denial opens the permissions help fragment and leaves the state at LOGIN_MAIN. The
        // assertions accept the fragment as either still opening or fully open.
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        FragmentBase help = ((GameProvider) engine.game).permissionsHelpFragment;
        run.until(() -> help.opening || help.fullyOpen);
        assertTrue(help.opening || help.fullyOpen);
        assertEquals(EngineStateType.LOGIN_MAIN, engine.state.stateType);

        // The last request is answered again, now granted, and the parked sign-up reaches
        // LOGIN_TYPE without another tap.
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        run.until(() -> engine.state.stateType == EngineStateType.LOGIN_TYPE);
        assertEquals(EngineStateType.LOGIN_TYPE, engine.state.stateType);
    }

    @Test
    public void theLoginButtonOpensTheExistingAccountLoginInReviewerMode() throws InterruptedException {
        start();
        // Reviewer mode is set before the tap on loginBig, which is expected to lead to
        // LOGIN_EXISTING.
        engine.setReviewerMode(true);
        run.tap(((LoginMainGroup) engine.game.getScreen(EngineStateType.LOGIN_MAIN)).loginBig.bounds);
        run.until(() -> engine.state.stateType == EngineStateType.LOGIN_EXISTING);
        assertEquals(EngineStateType.LOGIN_EXISTING, engine.state.stateType);
    }

    @Test
    public void aFieldTappedAgainTakesTheKeyboardBack() throws InterruptedException {
        start();
        // Jumps straight to the existing-account screen instead of tapping through LOGIN_MAIN.
        engine.transitionManager.transitionTo(EngineStateType.LOGIN_EXISTING, false);
        run.until(() -> engine.state.stateType == EngineStateType.LOGIN_EXISTING);
        LoginExistingGroup screen = (LoginExistingGroup) engine.game.getScreen(EngineStateType.LOGIN_EXISTING);

        run.tap(screen.inputUsernameField.bounds);
        type("anne");
        run.tap(screen.inputPasswordField.bounds);
        type("secret");
        run.tap(screen.inputUsernameField.bounds);
        // type() appends, so returning to the username field adds to its text: four letters plus
        // three give the seven-letter content asserted below.
        type("ann");

        assertEquals("anneann", screen.inputUsernameField.getContent());
        assertEquals("secret", screen.inputPasswordField.getContent());
        // Focus left the password field when the username field was tapped again.
        assertFalse(screen.inputPasswordField.hasFocus);

        // The user closes the keyboard; a tap on the field still focused brings it back.
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // Hiding with flags 0 closes the keyboard while the username field keeps focus, so the
        // next tap must reopen it without a change of focus.
        keyboard.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        run.tap(screen.inputUsernameField.bounds);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }
}
