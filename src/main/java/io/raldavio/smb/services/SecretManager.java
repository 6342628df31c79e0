/*
 * Declares resolution of secret variables, either one or a whole set, for a given parent and child
 * key.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.models.domain.secret.SecretVariable;

import java.util.Set;

public interface SecretManager {
    Set<SecretVariable> resolveAll(Set<SecretVariable> secrets, String parentKey, String childKey);

    SecretVariable resolve(SecretVariable secret, String parentKey, String childKey);
}
