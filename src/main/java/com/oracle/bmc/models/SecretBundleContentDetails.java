package com.oracle.bmc.models;

import com.google.gson.annotations.SerializedName;

/**
 * The content of a secret bundle; contentType tells which subclass holds it (BASE64:
 * Base64SecretBundleContentDetails).
 */
public class SecretBundleContentDetails {
  @SerializedName(value = "contentType")
  public String contentType;
}
