package com.oracle.bmc.models;

import com.google.gson.annotations.SerializedName;

/**
 * A version of a secret together with its content.
 */
public class SecretBundle {
  @SerializedName(value = "secretBundleContent")
  public SecretBundleContentDetails secretBundleContent;

  /**
   * The rotation stages a secret version can be in.
   */
  public enum Stages {
    CURRENT,
    PENDING,
    LATEST,
    PREVIOUS,
    DEPRECATED
  }
}
