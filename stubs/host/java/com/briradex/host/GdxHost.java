package com.briradex.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/**
 * Host's part: gives a libGDX activity the GL stand-in, creates its surface (create and resize)
 * and drives its frames, running the main looper for a frame's time after each.
 */
public final class GdxHost {
    private static final GL10 GL10_NOOP = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    private GdxHost() {
    }

    public static void start(AndroidApplication app, int width, int height) {
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        graphics.setGL20(new HostGL20());
        graphics.onSurfaceChanged(GL10_NOOP, width, height);
    }

    public static void frame(AndroidApplication app) throws InterruptedException {
        ((AndroidGraphics) app.getGraphics()).onDrawFrame(GL10_NOOP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(16);
    }
}
