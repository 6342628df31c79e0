package com.oracle.bmc.models;

import com.google.gson.annotations.SerializedName;

/**
 * SecretBundleContentDetails whose content is returned from the server in base64 format, kept in
 * its own field.
 */
public class Base64SecretBundleContentDetails extends SecretBundleContentDetails {
  /**
   * Gson fills this from the JSON "content" key. The value is kept as the base64 text, not
   * decoded.
   */
  @SerializedName(value = "content")
  public String content;
}
