/*
 * Secret payload that holds its content as a single data string.
 */
package io.raldavio.smb.models.external.google;

public class GcpPayload {
	public String data;
}
