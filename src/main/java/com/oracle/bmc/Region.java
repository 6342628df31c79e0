/*
 * Lists the known regions, each with a lower-case region id and the realm it belongs to, and maps
 * an id string back to its constant. Every constant overrides toString with a display name, so
 * printing a region shows that name rather than the id or constant name, while name() and valueOf
 * still use the constant name. Lookup by id goes through fromRegionId, a hand-written switch that
 * has to be kept in step with the constants: a constant added without a matching case cannot be
 * found by id.
 */
package com.oracle.bmc;

import org.apache.commons.lang.NotImplementedException;

public enum Region {
  /**
   * Each constant has a body only to supply its display name, which makes it an anonymous
   * subclass; getClass() therefore differs per constant, while getDeclaringClass() returns Region.
   */
  AP_CHUNCHEON_1("ap-chuncheon-1", Realm.OC1) {
    public String toString() {
      return "South Korea North (Chuncheon)";
    }
  },

  AP_MELBOURNE_1("ap-melbourne-1", Realm.OC1) {
    public String toString() {
      return "Australia Southeast (Melbourne)";
    }
  },

  AP_HYDERABAD_1("ap-hyderabad-1", Realm.OC1) {
    public String toString() {
      return "India South (Hyderabad)";
    }
  },

  AP_MUMBAI_1("ap-mumbai-1", Realm.OC1) {
    public String toString() {
      return "India West (Mumbai)";
    }
  },

  AP_OSAKA_1("ap-osaka-1", Realm.OC1) {
    public String toString() {
      return "Japan Central (Osaka)";
    }
  },

  AP_SEOUL_1("ap-seoul-1", Realm.OC1) {
    public String toString() {
      return "South Korea Central (Seoul)";
    }
  },

  AP_SYDNEY_1("ap-sydney-1", Realm.OC1) {
    public String toString() {
      return "Australia East (Sydney)";
    }
  },

  AP_TOKYO_1("ap-tokyo-1", Realm.OC1) {
    public String toString() {
      return "Japan East (Tokyo)";
    }
  },

  CA_MONTREAL_1("ca-montreal-1", Realm.OC1) {
    public String toString() {
      return "Canada Southeast (Montreal)";
    }
  },

  CA_TORONTO_1("ca-toronto-1", Realm.OC1) {
    public String toString() {
      return "Canada Southeast (Toronto)";
    }
  },

  EU_AMSTERDAM_1("eu-amsterdam-1", Realm.OC1) {
    public String toString() {
      return "Netherlands Northwest (Amsterdam)";
    }
  },

  EU_FRANKFURT_1("eu-frankfurt-1", Realm.OC1) {
    public String toString() {
      return "Germany Central (Frankfurt)";
    }
  },

  EU_ZURICH_1("eu-zurich-1", Realm.OC1) {
    public String toString() {
      return "Switzerland North (Zurich)";
    }
  },

  ME_JEDDAH_1("me-jeddah-1", Realm.OC1) {
    public String toString() {
      return "Saudi Arabia West (Jeddah)";
    }
  },

  ME_DUBAI_1("me-dubai-1", Realm.OC1) {
    public String toString() {
      return "UAE East (Dubai)";
    }
  },

  SA_SAOPAULO_1("sa-saopaulo-1", Realm.OC1) {
    public String toString() {
      return "Brazil East (Sao Paulo)";
    }
  },

  UK_LONDON_1("uk-london-1", Realm.OC1) {
    public String toString() {
      return "UK South (London)";
    }
  },

  US_ASHBURN_1("us-ashburn-1", Realm.OC1) {
    public String toString() {
      return "US East (Ashburn)";
    }
  },

  US_PHOENIX_1("us-phoenix-1", Realm.OC1) {
    public String toString() {
      return "US West (Phoenix)";
    }
  },

  US_SANJOSE_1("us-sanjose-1", Realm.OC1) {
    public String toString() {
      return "US West (San Jose)";
    }
  },

  /**
   * US_LANGLEY_1 and US_LUKE_1 belong to OC2, whose domain string equals OC3's, so only the realm
   * separates them from the OC3 regions below.
   */
  US_LANGLEY_1("us-langley-1", Realm.OC2) {
    public String toString() {
      return "US Gov East (Ashburn)";
    }
  },

  US_LUKE_1("us-luke-1", Realm.OC2) {
    public String toString() {
      return "US Gov West (Phoenix)";
    }
  },

  US_GOV_ASHBURN_1("us-gov-ashburn-1", Realm.OC3) {
    public String toString() {
      return "US DoD East (Ashburn)";
    }
  },

  US_GOV_CHICAGO_1("us-gov-chicago-1", Realm.OC3) {
    public String toString() {
      return "US DoD North (Chicago)";
    }
  },

  US_GOV_PHOENIX_1("us-gov-phoenix-1", Realm.OC3) {
    public String toString() {
      return "US DoD West (Phoenix)";
    }
  },

  UK_GOV_LONDON_1("uk-gov-london-1", Realm.OC4) {
    public String toString() {
      return "UK Gov South (London)";
    }
  },

  UK_GOV_CARDIFF_1("uk-gov-cardiff-1", Realm.OC4) {
    public String toString() {
      return "UK Gov West (Newport)";
    }
  };

  /**
   * Lower-case hyphenated id such as "us-ashburn-1", the same string fromRegionId matches on.
   */
  private final String regionId;
  /**
   * Realm the region sits in; its getSecondLevelDomain gives the domain for this region.
   */
  private final Realm realm;

  Region(String regionId, Realm realm) {
    this.regionId = regionId;
    this.realm = realm;
  }

  public String getRegionId() {
    return this.regionId;
  }

  /**
   * Returns the shared Realm constant, so regions of one realm return the same instance and can be
   * compared with ==.
   */
  public Realm getRealm() {
    return this.realm;
  }

  /**
   * Returns the region associated with the specified regionId String. Throws {@code
   * NotImplementedException} if regionId is null or unknown.
   *
   * @param regionId A regionId String.
   * @return A {@link Region} instance.
   */
  public static Region fromRegionId(String regionId) {
    // Checked first because switching on a null String would throw NullPointerException instead.
    if (regionId == null) {
      throw new NotImplementedException();
    }
    // A String switch compares with equals, so matching is exact and case-sensitive:
    // "US-ASHBURN-1" or "us-ashburn-1 " with a trailing space falls to default.
    switch (regionId) {
      case "ap-chuncheon-1":
        return AP_CHUNCHEON_1;
      case "ap-melbourne-1":
        return AP_MELBOURNE_1;
      case "ap-hyderabad-1":
        return AP_HYDERABAD_1;
      case "ap-mumbai-1":
        return AP_MUMBAI_1;
      case "ap-osaka-1":
        return AP_OSAKA_1;
      case "ap-seoul-1":
        return AP_SEOUL_1;
      case "ap-sydney-1":
        return AP_SYDNEY_1;
      case "ap-tokyo-1":
        return AP_TOKYO_1;
      case "ca-montreal-1":
        return CA_MONTREAL_1;
      case "ca-toronto-1":
        return CA_TORONTO_1;
      case "eu-amsterdam-1":
        return EU_AMSTERDAM_1;
      case "eu-frankfurt-1":
        return EU_FRANKFURT_1;
      case "eu-zurich-1":
        return EU_ZURICH_1;
      case "me-jeddah-1":
        return ME_JEDDAH_1;
      case "me-dubai-1":
        return ME_DUBAI_1;
      case "sa-saopaulo-1":
        return SA_SAOPAULO_1;
      case "uk-london-1":
        return UK_LONDON_1;
      case "us-ashburn-1":
        return US_ASHBURN_1;
      case "us-phoenix-1":
        return US_PHOENIX_1;
      case "us-sanjose-1":
        return US_SANJOSE_1;
      case "us-langley-1":
        return US_LANGLEY_1;
      case "us-luke-1":
        return US_LUKE_1;
      case "us-gov-ashburn-1":
        return US_GOV_ASHBURN_1;
      case "us-gov-chicago-1":
        return US_GOV_CHICAGO_1;
      case "us-gov-phoenix-1":
        return US_GOV_PHOENIX_1;
      case "uk-gov-london-1":
        return UK_GOV_LONDON_1;
      case "uk-gov-cardiff-1":
        return UK_GOV_CARDIFF_1;
      // Any id without a case ends here, including the id of a constant that has no case of its
      // own.
      default:
        throw new NotImplementedException();
    }
  }
}
