/*
 * Empty class with no fields or methods.
 */
package co.brivalix.sdk.buffer;

public class Frame {
}
