/*
 * Azure token response that Gson maps from snake_case JSON names; every field, expiry times
 * included, stays a String, so callers must parse any numbers themselves.
 */
package io.raldavio.smb.models.external.azure;

import com.google.gson.annotations.SerializedName;

public class AzureToken {

	@SerializedName("token_type")
	public String tokenType;

	@SerializedName("expires_in")
	public String expiresIn;

	@SerializedName("ext_expires_in")
	public String extExpiresIn;

	@SerializedName("expires_on")
	public String expiresOn;

	@SerializedName("not_before")
	public String notBefore;

	@SerializedName("resource")
	public String resource;

	@SerializedName("access_token")
	public String accessToken;
}
