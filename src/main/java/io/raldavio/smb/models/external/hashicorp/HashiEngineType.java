/*
 * Maps stored keys to the two Vault K/V engine versions, and each constant's toString gives a
 * readable label.
 */
package io.raldavio.smb.models.external.hashicorp;

import org.apache.commons.lang.NotImplementedException;

public enum HashiEngineType {

  KV_V1("kv-v1") {
    @Override
    public String toString() {
      return "K/V Version 1";
    }
  },
  KV_V2("kv-v2") {
    @Override
    public String toString() {
      return "K/V Version 2";
    }
  };

  private final String key;

  HashiEngineType(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  /**
   * The match is exact and case-sensitive; null or an unknown key such as "kv-v3" throws
   * NotImplementedException instead of returning null.
   */
  public static HashiEngineType fromKey(String key) {
    if (key == null) {
      throw new NotImplementedException();
    }
    switch (key) {
      case "kv-v1":
        return KV_V1;
      case "kv-v2":
        return KV_V2;
      default:
        throw new NotImplementedException();
    }
  }
}
