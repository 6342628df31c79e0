/*
 * A checked exception that carries a message and, in its second form, the causing Throwable.
 */
package io.raldavio.smb.utils.exceptions;

public class SerializationException extends Exception {
    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
