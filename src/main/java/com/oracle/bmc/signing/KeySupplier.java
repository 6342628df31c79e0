package com.oracle.bmc.signing;

import java.security.Key;

/**
 * Supplies the key a request is signed with.
 */
public interface KeySupplier<T extends Key> {
  T getKey();
}
