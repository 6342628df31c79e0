/*
 * Unchecked exception type whose constructors each pass their arguments straight to
 * RuntimeException, so it can be thrown without a throws clause and can wrap a cause.
 */
package io.raldavio.smb.utils.exceptions;

public class ResolveSecretException extends RuntimeException {
    public ResolveSecretException() {
    }

    public ResolveSecretException(String message) {
        super(message);
    }

    public ResolveSecretException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResolveSecretException(Throwable cause) {
        super(cause);
    }

    protected ResolveSecretException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
