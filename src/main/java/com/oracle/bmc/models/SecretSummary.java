package com.oracle.bmc.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the list of secrets in a vault: the secret's OCID and its name.
 */
public class SecretSummary {
  @SerializedName(value = "id")
  public String id;

  @SerializedName(value = "secretName")
  public String secretName;
}
