/*
 * Two-valued outcome of an operation: success or failure.
 */
package io.raldavio.smb.models.common;

public enum ResponseStatus {
    SUCCESS,
    FAILURE
}
