/*
 * Azure secret response: the secret value together with its attributes, content type and
 * identifiers.
 */
package io.raldavio.smb.models.external.azure;

public class AzureSecretBundle {

	public AzureSecretAttributes attributes;
	public String contentType;
	public String id;
	public String kid;
	public boolean managed;
	public String value;
}
