package com.briradex.host;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;

/**
 * Host's GPU stand-in: Robolectric runs GLES20 calls as no-ops that answer 0 or null; this one
 * answers a version string, hands out object names and reports shaders and programs as built.
 */
public class HostGL20 extends AndroidGL20 {
    private int names;

    @Override
    public String glGetString(int name) {
        return "OpenGL ES 2.0 host";
    }

    @Override
    public int glCreateShader(int type) {
        return ++names;
    }

    @Override
    public int glCreateProgram() {
        return ++names;
    }

    @Override
    public void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(0, pname == GL20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Override
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(0, pname == GL20.GL_LINK_STATUS ? 1 : 0);
    }
}
