/*
 * Stand-in for the GL driver (a device): a Robolectric shadow of android.opengl.GLES20. It keeps each
 * shader's source, lists after linking the "uniform <type> <name>;" declarations of the attached
 * shaders as the program's active uniforms (location = index), and records the current program, the
 * texture units made active, the texture bound on each unit and each uniform's last value by name.
 */
package stubs;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(GLES20.class)
public class ShadowGLES20 {
    private static final Pattern UNIFORM = Pattern.compile("uniform\\s+(?:[a-z]+p\\s+)?(\\w+)\\s+(\\w+)\\s*;");
    private static final Map<String, Integer> TYPES = Map.of("float", GLES20.GL_FLOAT, "vec2", GLES20.GL_FLOAT_VEC2,
            "vec3", GLES20.GL_FLOAT_VEC3, "vec4", GLES20.GL_FLOAT_VEC4, "mat4", GLES20.GL_FLOAT_MAT4,
            "sampler2D", GLES20.GL_SAMPLER_2D, "samplerExternalOES", GLES11Ext.GL_SAMPLER_EXTERNAL_OES);

    private static final List<String> shaderSources = new ArrayList<>();
    private static final List<List<Integer>> attachedShaders = new ArrayList<>();
    private static final Map<Integer, List<String[]>> activeUniforms = new HashMap<>();
    public static int currentProgram;
    public static final List<Integer> activatedTextures = new ArrayList<>();
    public static final Map<Integer, Integer> boundTextures = new HashMap<>();
    public static final Map<String, Object> values = new HashMap<>();

    @Implementation
    protected static int glCreateShader(int type) {
        shaderSources.add("");
        return shaderSources.size();
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.set(shader - 1, source);
    }

    @Implementation
    protected static void glCompileShader(int shader) {
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Every pname gets this same answer, and glCompileShader does nothing. GLES20 instead
        // answers according to pname, for example the log length for GL_INFO_LOG_LENGTH.
        params[offset] = shaderSources.get(shader - 1).contains("void main") ? 1 : 0;
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "shader " + shader + ": no main() defined";
    }

    @Implementation
    protected static int glCreateProgram() {
        attachedShaders.add(new ArrayList<>());
        return attachedShaders.size();
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        attachedShaders.get(program - 1).add(shader);
    }

    @Implementation
    protected static void glLinkProgram(int program) {
        List<String[]> uniforms = new ArrayList<>();
        for (int shader : attachedShaders.get(program - 1)) {
            String source = shaderSources.get(shader - 1);
            Matcher m = UNIFORM.matcher(source);
            while (m.find()) {
                uniforms.add(new String[]{m.group(1), m.group(2)});
            }
            if (source.contains("gl_DepthRange")) {
                for (String field : new String[]{"near", "far", "diff"}) {
                    uniforms.add(new String[]{"float", "gl_DepthRange." + field});
                }
            }
        }
        activeUniforms.put(program, uniforms);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        // Every pname except GL_ACTIVE_UNIFORMS reads 1, GL_LINK_STATUS included, so a link never
        // fails in this stub.
        params[offset] = pname == GLES20.GL_ACTIVE_UNIFORMS ? activeUniforms.get(program).size() : 1;
    }

    @Implementation
    protected static String glGetActiveUniform(int program, int index, int[] size, int sizeOffset, int[] type, int typeOffset) {
        String[] uniform = activeUniforms.get(program).get(index);
        size[sizeOffset] = 1;
        type[typeOffset] = TYPES.get(uniform[0]);
        return uniform[1];
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        List<String[]> uniforms = activeUniforms.get(program);
        for (int i = 0; i < uniforms.size(); i++) {
            if (uniforms.get(i)[1].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected static void glUseProgram(int program) {
        currentProgram = program;
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        activatedTextures.add(texture);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        // This stub ignores the target and keeps a single binding per unit, and it throws if
        // glActiveTexture was never called. GLES20 keeps a binding per target and starts on
        // GL_TEXTURE0.
        boundTextures.put(activatedTextures.get(activatedTextures.size() - 1), texture);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        store(location, x);
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        store(location, x);
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] v, int offset) {
        store(location, Arrays.copyOfRange(v, offset, offset + 2));
    }

    @Implementation
    protected static void glUniform3fv(int location, int count, float[] v, int offset) {
        store(location, Arrays.copyOfRange(v, offset, offset + 3));
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, float[] v, int offset) {
        store(location, Arrays.copyOfRange(v, offset, offset + 4));
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] v, int offset) {
        store(location, Arrays.copyOfRange(v, offset, offset + 16));
    }

    private static void store(int location, Object value) {
        values.put(activeUniforms.get(currentProgram).get(location)[1], value);
    }
}
