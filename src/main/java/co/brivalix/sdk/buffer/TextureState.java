/*
 * Plain holder for a texture's unit, name id and bind target; SamplerSlot.bind reads it.
 */
package co.brivalix.sdk.buffer;

public class TextureState {
    public int unit;
    public int id;
    public int target;
}
