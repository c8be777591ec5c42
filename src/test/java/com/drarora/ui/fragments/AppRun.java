package com.drarora.ui.fragments;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.MainActivity;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.host.GdxHost;
import com.briradex.host.StartRun;
import com.smartfoxserver.v2.GameServer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/**
 * The tests' shared run: MainActivity started on a 720x1280 screen, the data notice agreed to with its
 * button, sign-in as ann (id 42, password "secret"), taps on a button's bounds and frames until a
 * condition holds. Used from tests running with ShadowAndroidGraphics, as the existing tests do.
 */
public class AppRun {
    public static final int WIDTH = 720, HEIGHT = 1280;

    public final MainActivity activity;
    public final EngineController engine;

    private AppRun(MainActivity activity) {
        this.activity = activity;
        this.engine = activity.engine;
    }

    /** Starts the app, reaches LOGIN_MAIN as a guest and agrees to the data notice that opens on it. */
    public static AppRun start() throws InterruptedException {
        AppRun run = new AppRun(StartRun.launch(false));
        GdxHost.start(run.activity, WIDTH, HEIGHT);
        GeneralFragment notice = (GeneralFragment) run.engine.game.getFragment(FragmentStateType.GENERAL);
        run.until(() -> run.engine.state.stateType == EngineStateType.LOGIN_MAIN && notice.fullyOpen);
        run.tap(notice.yep.bounds);
        run.until(() -> notice.fullyClosed);
        return run;
    }

    /** Starts, dismisses the data notice and signs in as ann, ending on HOME in a room. */
    public static AppRun signedIn() throws InterruptedException {
        AppRun run = start();
        run.signIn();
        return run;
    }

    /** Signs in as ann from the login screen's job, ending on HOME in a room. */
    public void signIn() throws InterruptedException {
        answerSignIn();
        engine.netManager.loginSfsExistingEmail("ann", "secret", false);
        until(() -> engine.state.stateType == EngineStateType.HOME && engine.roomManager.inValidRoom());
    }

    /** Has the server stand-in know ann (id 42, password "secret") at sign-in. */
    public static void answerSignIn() {
        GameServer.responders.put("$General.loggingInExisting", (in, user) -> {
            ISFSObject out = ok();
            out.putBool("success", in.getUtfString("un").equals("ann") && in.getUtfString("pw").equals("secret"));
            out.putInt("user_id", 42);
            out.putUtfString("avatar_path", "generic/generic2");
            out.putUtfString("pw_encrypted", "c2VjcmV0");
            out.putUtfString("fbid", "none");
            return out;
        });
    }

    /** Has the server stand-in answer a board's threads with one, thread 5 "First thread" by poster (9), of postCount posts. */
    public static void answerOneThread(IntSupplier postCount) {
        GameServer.responders.put("$Wall.getTopThreads", (in, user) -> {
            ISFSObject out = ok();
            out.putInt("wall_id", in.getInt("rg_id"));
            out.putInt("thread_id_0", 5);
            out.putUtfString("name_0", "First thread");
            out.putInt("t_o_id_0", 0);
            out.putInt("l_c_0", 0);
            out.putInt("p_c_0", postCount.getAsInt());
            out.putLong("cr_t_0", 0L);
            out.putUtfString("im_pa_0", "");
            out.putUtfString("col_0", "ffffff");
            out.putUtfString("av_cr_0", "generic/generic1");
            out.putUtfString("un_cr_0", "poster");
            out.putInt("uid_c_0", 9);
            out.putBool("max_reached", true);
            return out;
        });
    }

    /** An answer carrying success true, to which a responder adds what the client reads. */
    public static ISFSObject ok() {
        ISFSObject out = new SFSObject();
        out.putBool("success", true);
        return out;
    }

    public void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) GdxHost.frame(activity);
    }

    /** Runs frames until done holds, at most 300. */
    public void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) GdxHost.frame(activity);
    }

    /** Presses and releases the middle of bounds (y up, as the screens lay out) on libGDX's view. */
    public void tap(Rectangle bounds) throws InterruptedException {
        float x = bounds.x + bounds.width / 2, y = HEIGHT - bounds.y - bounds.height / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        ((AndroidGraphics) activity.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        frames(2);
    }

    /** Reads owner's field of that name, one that a test outside owner's package can't see (main code keeps its visibility). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
