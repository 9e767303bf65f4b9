/*
 * Uploads one vec4 from value, which needs at least 4 floats.
 */
package co.brivalix.sdk.uniform.types;

import android.opengl.GLES20;

public class Vec4Uniform extends Uniform {
    public float[] value;

    @Override
    public void apply() {
        GLES20.glUniform4fv(location, 1, value, 0);
    }
}
