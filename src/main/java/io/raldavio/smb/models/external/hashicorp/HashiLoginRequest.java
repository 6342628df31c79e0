/*
 * Login body that Gson serialises under the keys role_id and secret_id.
 */
package io.raldavio.smb.models.external.hashicorp;

import com.google.gson.annotations.SerializedName;

public class HashiLoginRequest {

    @SerializedName("role_id")
    public String roleId;
    @SerializedName("secret_id")
    public String secretId;

	/**
	 * The no-argument constructor lets Gson create instances when reading.
	 */
	public HashiLoginRequest() {}

	public HashiLoginRequest(String roleId, String secretId) {
		this.roleId = roleId;
		this.secretId = secretId;
	}
}
