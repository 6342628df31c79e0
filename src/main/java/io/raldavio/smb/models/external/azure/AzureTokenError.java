/*
 * Gson model of an error reply that carries error and error_description members.
 */
package io.raldavio.smb.models.external.azure;

import com.google.gson.annotations.SerializedName;

public class AzureTokenError {
	@SerializedName("error")
	public String error;
	@SerializedName("error_description")
	public String errorDescription;
}
