/*
 * Holds a secret whose content is one plain string rather than key-value pairs.
 */
package io.raldavio.smb.models.external.aws;

public class AwsPlainTextSecret {
	public String value;
}
