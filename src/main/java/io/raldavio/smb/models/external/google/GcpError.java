/*
 * Google API error detail: a numeric code, a message and a status string.
 */
package io.raldavio.smb.models.external.google;

public class GcpError {
	public int code;
	public String message;
	public String status;
}
