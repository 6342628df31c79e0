/*
 * Fixed set of realms, each pairing a short realm id with a second-level domain; OC2 and OC3 share
 * one domain, so the domain alone does not identify a realm.
 */
package com.oracle.bmc;

public enum Realm {
  OC1("oc1", "oraclecloud.com"),
  OC2("oc2", "oraclegovcloud.com"),
  OC3("oc3", "oraclegovcloud.com"),
  OC4("oc4", "oraclegovcloud.uk"),
  OC8("oc8", "oraclecloud8.com");

  private final String realmId;
  private final String secondLevelDomain;

  Realm(String realmId, String secondLevelDomain) {
    this.realmId = realmId;
    this.secondLevelDomain = secondLevelDomain;
  }

  public String getRealmId() {
    return this.realmId;
  }

  public String getSecondLevelDomain() {
    return this.secondLevelDomain;
  }
}
