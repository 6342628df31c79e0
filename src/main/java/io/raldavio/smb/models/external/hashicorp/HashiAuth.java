/*
 * Vault auth block from a login response, read by Gson from snake_case keys.
 */
package io.raldavio.smb.models.external.hashicorp;

import com.google.gson.annotations.SerializedName;

public class HashiAuth {

    @SerializedName("client_token")
    public String clientToken;
    @SerializedName("accessor")
    public String accessor;
    @SerializedName("policies")
    public String[] policies;
    @SerializedName("token_policies")
    public String[] tokenPolicies;
    /**
     * Declared as Object, so Gson fills it with its default map or list types rather than a fixed
     * shape.
     */
    @SerializedName("metadata")
    public Object metadata;
    @SerializedName("lease_duration")
    public int leaseDuration;
    @SerializedName("renewable")
    public boolean renewable;
    @SerializedName("entity_id")
    public String entityId;
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("orphan")
    public boolean orphan;
}
