/*
 * Generic Vault response envelope: the type argument fixes what data is deserialised into, and
 * auth is filled only when the JSON carries an auth block.
 */
package io.raldavio.smb.models.external.hashicorp;

import com.google.gson.annotations.SerializedName;

public class HashiResponse<T> {
	@SerializedName("request_id")
	public String requestId;
	@SerializedName("lease_id")
	public String leaseId;
	@SerializedName("renewable")
	public boolean renewable;
	@SerializedName("lease_duration")
	public int leaseDuration;
	@SerializedName("data")
	public T data;
	@SerializedName("wrap_info")
	public Object wrapInfo;
	@SerializedName("warnings")
	public Object warnings;
	@SerializedName("auth")
	public HashiAuth auth;
}
