/*
 * Float uniform; apply uploads value with glUniform1f at location in the program currently in use.
 */
package co.brivalix.sdk.uniform.types;

import android.opengl.GLES20;

public class FloatUniform extends Uniform {
    public float value;

    @Override
    public void apply() {
        GLES20.glUniform1f(location, value);
    }
}
