/*
 * Wraps a single fetched secret string, which is set once at construction and can only be read
 * afterwards.
 */
package io.raldavio.smb.models.external;

public class SecretValue {

	private String value;

	public SecretValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
