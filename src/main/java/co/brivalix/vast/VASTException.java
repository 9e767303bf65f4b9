/*
 * SDK exception that also carries a numeric error code, which VastParser tests to decide whether
 * to rewrap the error.
 */
package co.brivalix.vast;

import co.brivalix.errorhandling.SDKException;

public class VASTException extends SDKException {
    public int errorCode;

    public VASTException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
