/*
 * Base for typed shader uniforms: setup records a name and location, and each subclass's apply
 * uploads its value there to the program currently in use.
 */
package co.brivalix.sdk.uniform.types;

import android.opengl.GLES20;

import co.brivalix.sdk.uniform.GlProgram;
import co.brivalix.sdk.uniform.ShaderUniforms;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class Uniform {
    /**
     * Built-in GLSL depth-range members.
     */
    public static final Set<String> RESERVED_NAMES = new HashSet<>(Arrays.asList("gl_DepthRange.near", "gl_DepthRange.far", "gl_DepthRange.diff"));

    public String name;
    public int location;
    public ShaderUniforms shader;

    public void setup(String name, int location) {
        this.name = name;
        this.location = location;
    }

    public abstract void apply();

    /**
     * Looks the name up in the program on each call; a location of -1 means the name is not an
     * active uniform there.
     */
    public boolean isActive(GlProgram program) {
        return GLES20.glGetUniformLocation(program.id(), name) >= 0;
    }
}
