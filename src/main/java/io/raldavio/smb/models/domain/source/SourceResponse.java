/*
 * Carries the outcome of a source operation: on success it holds data, and on failure it holds an
 * error message, with a status telling which one is set.
 */
package io.raldavio.smb.models.domain.source;

import io.raldavio.smb.models.common.ResponseStatus;

public class SourceResponse<T> {

    private ResponseStatus status;
    private T data;
    private String error;

    /**
     * The error stays null, so callers should check isSuccess before reading getError.
     */
    public static <T> SourceResponse<T> success(T data) {
        return new SourceResponse<>(ResponseStatus.SUCCESS, data, null);
    }

    /**
     * The data stays null on failure.
     */
    public static <T> SourceResponse<T> failure(String error) {
        return new SourceResponse<>(ResponseStatus.FAILURE, null, error);
    }

    /**
     * Private, so only the two factories can build instances and status always matches the field
     * that is filled.
     */
    private SourceResponse(ResponseStatus status, T data, String error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public boolean isSuccess() {
        return status == ResponseStatus.SUCCESS;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
