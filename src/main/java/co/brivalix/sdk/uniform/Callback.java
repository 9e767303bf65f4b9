/*
 * Single-method callback with no arguments and no result.
 */
package co.brivalix.sdk.uniform;

public interface Callback {
    void run();
}
