package com.briradex.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;

/**
 * Test-only libGDX surroundings on the plain JVM: an application that runs posted runnables at once
 * and reports Desktop, files under a temporary directory, and a GL that does nothing but answers
 * shaders, programs and framebuffers as built.
 */
public final class TestGdx {
    public static File dir;

    private TestGdx() {
    }

    public static void install() throws Exception {
        GdxNativesLoader.load();
        dir = Files.createTempDirectory("gdx").toFile();
        Gdx.app = stub(Application.class);
        Gdx.files = stub(com.badlogic.gdx.Files.class);
        Gdx.graphics = stub(Graphics.class);
        Gdx.gl = Gdx.gl20 = stub(GL20.class);
    }

    /** An ActionResolver, or any other interface, answering defaults to every call. */
    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "postRunnable": ((Runnable) a[0]).run(); return null;
                case "getType": return Application.ApplicationType.Desktop;
                case "local": case "external": return new FileHandle(new File(dir, (String) a[0]));
                case "glCreateShader": case "glCreateProgram": return 1;
                case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetShaderiv": case "glGetProgramiv":
                    ((IntBuffer) a[2]).put(0, (int) a[1] == GL20.GL_COMPILE_STATUS || (int) a[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                default:
            }
            Class<?> r = m.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : null;
        });
    }
}
