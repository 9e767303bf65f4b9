/*
 * Integer uniform, e.g. a texture unit index for a sampler, uploaded with glUniform1i.
 */
package co.brivalix.sdk.uniform.types;

import android.opengl.GLES20;

public class SamplerUniform extends Uniform {
    public int value;

    @Override
    public void apply() {
        GLES20.glUniform1i(location, value);
    }
}
