/*
 * Builds a linked OpenGL ES 2.0 program from vertex and fragment source, and exposes its id plus
 * helpers that make it current and pick a texture unit. Every call needs a GL context that is
 * current on the calling thread.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES20;

import co.brivalix.errorhandling.SDKException;

public class GlProgram {
    private final int id;

    public GlProgram(String vertexSource, String fragmentSource) throws SDKException {
        // A compile failure throws from compile before linking, carrying the shader's info log.
        id = GLES20.glCreateProgram();
        GLES20.glAttachShader(id, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(id, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(id);
        int[] status = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
        // A zero status means linking failed; the message then carries the program's info log.
        if (status[0] == 0) {
            throw new SDKException("Could not link program: " + GLES20.glGetProgramInfoLog(id));
        }
    }

    private static int compile(int type, String source) throws SDKException {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new SDKException("Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public int id() {
        return id;
    }

    public void use() {
        GLES20.glUseProgram(id);
    }

    /**
     * Makes this program current, then selects the unit, e.g. unit 2 gives GL_TEXTURE2, so a
     * following glBindTexture lands on that unit.
     */
    public void activate(int unit) {
        use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
    }
}
