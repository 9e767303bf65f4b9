/*
 * Checked exception for SDK failures, carrying a message and optionally the underlying cause.
 */
package co.brivalix.errorhandling;

public class SDKException extends Exception {

    public SDKException(String message) {
        super(message);
    }

    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
