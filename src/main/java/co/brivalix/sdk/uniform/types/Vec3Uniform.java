/*
 * Uploads one vec3 from value, which needs at least 3 floats.
 */
package co.brivalix.sdk.uniform.types;

import android.opengl.GLES20;

public class Vec3Uniform extends Uniform {
    public float[] value;

    @Override
    public void apply() {
        GLES20.glUniform3fv(location, 1, value, 0);
    }
}
