/*
 * Uploads value as one untransposed 4x4 matrix; value needs at least 16 floats from index 0.
 */
package co.brivalix.sdk.uniform.types;

import android.opengl.GLES20;

public class Mat4Uniform extends Uniform {
    public float[] value;

    @Override
    public void apply() {
        GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
    }
}
