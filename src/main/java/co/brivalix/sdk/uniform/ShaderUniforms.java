/*
 * Builds, from a linked GL program, a typed wrapper for each active uniform with zeroed starting
 * values, and gives sampler uniforms consecutive texture units in the order GL lists them. bind
 * and bindWithState activate the program, bind the samplers, run the optional callback so it can
 * set values, then upload every uniform. create and both bind methods make GL calls, so they need
 * a current GL context on the calling thread.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.buffer.Frame;
import co.brivalix.sdk.buffer.TextureState;
import co.brivalix.sdk.uniform.types.FloatUniform;
import co.brivalix.sdk.uniform.types.Mat4Uniform;
import co.brivalix.sdk.uniform.types.SamplerUniform;
import co.brivalix.sdk.uniform.types.Uniform;
import co.brivalix.sdk.uniform.types.Vec2Uniform;
import co.brivalix.sdk.uniform.types.Vec3Uniform;
import co.brivalix.sdk.uniform.types.Vec4Uniform;

import java.util.ArrayList;
import java.util.List;

public class ShaderUniforms {
    public Uniform[] uniforms;
    public List<SamplerSlot> samplers;
    public int uniformCount;
    public GlProgram program;
    public String name;
    public Callback callback;

    public int[] indices;

    public Frame frame;
    public List<Integer> textureUnits;

    /**
     * Uniforms named in Uniform.RESERVED_NAMES get no wrapper, and neither do uniforms whose types
     * fall outside the switch, such as integers or 3x3 matrices. When a program has two samplers,
     * they get units 0 and 1.
     */
    public static ShaderUniforms create(GlProgram program, String uniformSetName, Callback callback) {
        ShaderUniforms uniforms = new ShaderUniforms();
        uniforms.name = uniformSetName;
        uniforms.program = program;
        uniforms.callback = callback;

        int p = program.id();

        int numUniforms;
        int[] temp = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_ACTIVE_UNIFORMS, temp, 0);
        numUniforms = temp[0];

        int[] type = new int[1];
        int[] length = new int[1];
        List<Uniform> uniformList = new ArrayList<>();
        List<SamplerSlot> samplerSlots = new ArrayList<>();

        int activeSampler = 0;

        for (int uniformIndex = 0; uniformIndex < numUniforms; uniformIndex++) {

            // Fills type[0] with the uniform's GL type, which picks the wrapper below.
            String name = GLES20.glGetActiveUniform(p, uniformIndex, length, 0, type, 0);

            if (Uniform.RESERVED_NAMES.contains(name)) {
                continue;
            }

            Uniform uniform = null;

            switch (type[0]) {
                case GLES20.GL_FLOAT:
                    FloatUniform u = new FloatUniform();
                    u.value = 0f;
                    uniform = u;
                    break;
                case GLES20.GL_FLOAT_VEC2:
                    Vec2Uniform u2 = new Vec2Uniform();
                    u2.value = new float[]{0, 0};
                    uniform = u2;
                    break;
                case GLES20.GL_FLOAT_VEC3:
                    Vec3Uniform u3 = new Vec3Uniform();
                    u3.value = new float[]{0, 0, 0};
                    uniform = u3;
                    break;
                case GLES20.GL_FLOAT_VEC4:
                    Vec4Uniform u4 = new Vec4Uniform();
                    u4.value = new float[]{0, 0, 0, 0};
                    uniform = u4;
                    break;
                case GLES20.GL_FLOAT_MAT4:
                    Mat4Uniform m4 = new Mat4Uniform();
                    m4.value = new float[16];
                    uniform = m4;
                    break;
                case GLES11Ext.GL_SAMPLER_EXTERNAL_OES:
                case GLES20.GL_SAMPLER_2D:
                    SamplerUniform s = new SamplerUniform();
                    s.value = activeSampler;
                    uniform = s;
                    samplerSlots.add(new SamplerSlot(name, activeSampler, null));
                    activeSampler++;
                    break;
            }

            if (uniform != null) {
                // Each wrapper gets its name and its location in the program.
                uniform.setup(name, GLES20.glGetUniformLocation(p, name));
                uniformList.add(uniform);
                uniform.shader = uniforms;
            }
        }


        uniforms.uniforms = uniformList.toArray(new Uniform[uniformList.size()]);
        uniforms.samplers = samplerSlots;

        return uniforms;
    }

    /**
     * Linear search by name; returns null when the name is absent, without logging, unlike
     * findUniform.
     */
    public SamplerSlot findSampler(String id) {
        for (SamplerSlot s : samplers) {
            if (s.name.equals(id)) {
                return s;
            }
        }
        return null;
    }


    /**
     * The callback runs after the samplers are bound and before apply, so any values it sets are
     * uploaded in this same call.
     */
    public void bind() {
        program.use();

        for (SamplerSlot s : samplers) {
            s.bind();
        }

        if (this.callback != null) {
            callback.run();
        }

        for (Uniform u : this.uniforms) {
            u.apply();
        }
    }

    /**
     * Same steps as bind, except that the program is activated with the given texture state's
     * unit.
     */
    public void bindWithState(TextureState state) {
        program.activate(state.unit);

        for (SamplerSlot s : samplers) {
            s.bind();
        }

        if (this.callback != null) {
            callback.run();
        }

        for (Uniform u : this.uniforms) {
            u.apply();
        }
    }

    /**
     * Linear search by name; logs a warning and returns null when the name is absent.
     */
    public Uniform findUniform(String id) {
        for (Uniform uniform : this.uniforms) {
            if (uniform.name.equals(id)) {
                return uniform;
            }
        }
        BrivalixSDK.Log.warning("Uniform not found:"+id);
        return null;
    }

    /**
     * Keeps only the wrappers whose isActive reports true for this program; the samplers and their
     * unit numbers are left unchanged.
     */
    public void pruneUniforms() {
        List<Uniform> next = new ArrayList<>();
        for (Uniform u : uniforms) {
            if (u.isActive(this.program)) {
                next.add(u);
            }
        }
        this.uniforms = next.toArray(new Uniform[next.size()]);
    }

}
