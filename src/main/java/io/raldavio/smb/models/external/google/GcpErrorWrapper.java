/*
 * Outer Google error body whose error field holds the detail.
 */
package io.raldavio.smb.models.external.google;

public class GcpErrorWrapper {
	public GcpError error;
}
