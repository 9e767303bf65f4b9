/*
 * Checks that ShaderUniforms reads a linked GlProgram's active uniforms into typed objects and
 * assigns sampler units, and that on bind it uploads the values and binds textures to those units.
 * Robolectric runs the test with ShadowGLES20 in place of the GLES20 calls. The single test builds
 * a program from VERTEX and FRAGMENT and inspects the defaults. It then sets values, binds, binds
 * again with a TextureState, and finally swaps in a smaller program to see pruneUniforms drop a
 * uniform it no longer has. Each assertion reads back what the shadow recorded in its static
 * fields.
 */
package co.brivalix.sdk.uniform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import co.brivalix.sdk.buffer.TextureState;
import co.brivalix.sdk.uniform.types.FloatUniform;
import co.brivalix.sdk.uniform.types.Mat4Uniform;
import co.brivalix.sdk.uniform.types.SamplerUniform;
import co.brivalix.sdk.uniform.types.Vec2Uniform;
import co.brivalix.sdk.uniform.types.Vec3Uniform;
import co.brivalix.sdk.uniform.types.Vec4Uniform;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class)
public class ShaderUniformsTest {
    /**
     * Because this source mentions gl_DepthRange, the shadow also lists gl_DepthRange.near, .far
     * and .diff as active uniforms, giving ten in all with the five declared in FRAGMENT.
     */
    private static final String VERTEX = "uniform mat4 uMvp;\nuniform vec2 uOffset;\n"
            + "void main() { gl_Position = uMvp * vec4(uOffset, gl_DepthRange.near, 1.0); }";
    private static final String FRAGMENT = "uniform float uFade;\nuniform vec3 uTint;\nuniform vec4 uGlow;\n"
            + "uniform sampler2D uFrame;\nuniform samplerExternalOES uVideo;\nvoid main() {}";

    @Test
    public void readsActiveUniformsAndAppliesThemOnBind() throws Exception {
        GlProgram program = new GlProgram(VERTEX, FRAGMENT);
        Object[] fadeWhenCallbackRan = {"not run"};
        // The lambda saves whatever uFade value the shadow holds when it runs, so the sentinel
        // "not run" changes only if the callback is called.
        ShaderUniforms uniforms = ShaderUniforms.create(program, "video", () -> fadeWhenCallbackRan[0] = ShadowGLES20.values.get("uFade"));

        // Seven, not ten: the seven names looked up below are the user uniforms, so the three
        // gl_DepthRange entries are not kept.
        assertEquals(7, uniforms.uniforms.length);
        assertArrayEquals(new float[16], ((Mat4Uniform) uniforms.findUniform("uMvp")).value, 0);
        assertArrayEquals(new float[2], ((Vec2Uniform) uniforms.findUniform("uOffset")).value, 0);
        assertArrayEquals(new float[4], ((Vec4Uniform) uniforms.findUniform("uGlow")).value, 0);
        // Samplers get units in declaration order, uFrame 0 and uVideo 1, and a sampler's value is
        // its unit.
        assertEquals(1, ((SamplerUniform) uniforms.findUniform("uVideo")).value);
        assertEquals(0, uniforms.findSampler("uFrame").unit);
        assertEquals(1, uniforms.findSampler("uVideo").unit);
        assertNull(uniforms.findUniform("uMissing"));

        ((FloatUniform) uniforms.findUniform("uFade")).value = 0.5f;
        ((Vec3Uniform) uniforms.findUniform("uTint")).value = new float[]{1, 0.5f, 0};
        TextureState video = new TextureState();
        video.id = 9;
        video.target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        uniforms.findSampler("uVideo").texture = video;
        uniforms.bind();

        // null rather than "not run" shows that the callback ran before any uFade value reached
        // the shadow.
        assertNull(fadeWhenCallbackRan[0]);
        assertEquals(program.id(), ShadowGLES20.currentProgram);
        assertEquals(0.5f, ShadowGLES20.values.get("uFade"));
        assertArrayEquals(new float[]{1, 0.5f, 0}, (float[]) ShadowGLES20.values.get("uTint"), 0);
        assertEquals(1, ShadowGLES20.values.get("uVideo"));
        // Texture id 9 lands on unit 1, the unit assigned to uVideo.
        assertEquals(9, (int) ShadowGLES20.boundTextures.get(GLES20.GL_TEXTURE1));

        TextureState state = new TextureState();
        state.unit = 3;
        int before = ShadowGLES20.activatedTextures.size();
        uniforms.bindWithState(state);
        // The state's unit is activated first, then each sampler unit, including uFrame's,
        // although uFrame has no texture set.
        assertEquals(Arrays.asList(GLES20.GL_TEXTURE3, GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1),
                ShadowGLES20.activatedTextures.subList(before, ShadowGLES20.activatedTextures.size()));

        uniforms.program = new GlProgram("uniform mat4 uMvp;\nvoid main() {}", FRAGMENT);
        // The new vertex shader declares only uMvp and no gl_DepthRange, so pruning drops uOffset
        // and leaves 7 - 1 = 6 uniforms.
        uniforms.pruneUniforms();
        assertEquals(6, uniforms.uniforms.length);
        assertNull(uniforms.findUniform("uOffset"));
    }
}
