package com.oracle.bmc.signing;

/**
 * Which parts of a request are signed.
 */
public enum SigningStrategy {
  /** Sign the headers "date", "(request-target)" and "host"; the body is not signed. */
  EXCLUDE_BODY
}
