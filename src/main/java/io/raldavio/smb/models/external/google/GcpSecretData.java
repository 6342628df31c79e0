/*
 * Accessed Google secret: its resource name and the payload wrapper.
 */
package io.raldavio.smb.models.external.google;

public class GcpSecretData {

	public String name;
	public GcpPayload payload;
}
