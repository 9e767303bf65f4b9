/*
 * Ties a sampler name to a texture unit and to the texture that gets bound there.
 */
package co.brivalix.sdk.uniform;

import android.opengl.GLES20;

import co.brivalix.sdk.buffer.TextureState;

public class SamplerSlot {
    public String name;
    public int unit;
    public TextureState texture;

    public SamplerSlot(String name, int unit, TextureState texture) {
        this.name = name;
        this.unit = unit;
        this.texture = texture;
    }

    public void bind() {
        // The unit is selected first because glBindTexture acts on the active unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        // With no texture, the unit is only selected and keeps whatever was bound to it before.
        if (texture != null) {
            GLES20.glBindTexture(texture.target, texture.id);
        }
    }
}
