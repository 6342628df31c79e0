/*
 * Version metadata of a stored secret; the times stay unparsed strings, and destroyed and version
 * default to false and 0 when absent.
 */
package io.raldavio.smb.models.external.hashicorp;

import com.google.gson.annotations.SerializedName;

public class HashiSecretMetadata {

	@SerializedName("created_time")
	public String createdTime;
	@SerializedName("deletion_time")
	public String deletionTime;
	@SerializedName("destroyed")
	public boolean destroyed;
	@SerializedName("version")
	public int version;
}
