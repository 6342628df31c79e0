/*
 * Immutable result of an outbound call, created only through the static factories, which always
 * fix the status to SUCCESS or FAILURE.
 */
package io.raldavio.smb.models.external;

import io.raldavio.smb.models.common.ResponseStatus;

public class RestResponse {

	private ResponseStatus status;
	private String content;
	private int statusCode;

	/**
	 * A success always records status code 0, so a caller cannot read an HTTP code from a
	 * successful result.
	 */
	public static RestResponse success(String content) {
		return new RestResponse(ResponseStatus.SUCCESS, content, 0);
	}

	/**
	 * This form also records 0; the two-argument form keeps a real status code.
	 */
	public static RestResponse failure(String content) {
		return new RestResponse(ResponseStatus.FAILURE, content, 0);
	}

	public static RestResponse failure(String content, int statusCode) {
		return new RestResponse(ResponseStatus.FAILURE, content, statusCode);
	}

	/**
	 * Private, so that status, content and code are always set together through the factories.
	 */
	private RestResponse(ResponseStatus status, String content, int statusCode) {
		this.status = status;
		this.content = content;
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return status == ResponseStatus.SUCCESS;
	}

	public ResponseStatus getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
