/*
 * Uploads one vec2 from value, which needs at least 2 floats.
 */
package co.brivalix.sdk.uniform.types;

import android.opengl.GLES20;

public class Vec2Uniform extends Uniform {
    public float[] value;

    @Override
    public void apply() {
        GLES20.glUniform2fv(location, 1, value, 0);
    }
}
