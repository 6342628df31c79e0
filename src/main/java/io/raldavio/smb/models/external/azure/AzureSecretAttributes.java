/*
 * Azure secret attributes: int-valued times, an enabled flag and a recovery level.
 */
package io.raldavio.smb.models.external.azure;

public class AzureSecretAttributes {

	public int created;
	public boolean enabled;
	public int exp;
	public int nbf;
	public String recoveryLevel;
	public int updated;
}
