/*
 * Declares several string operations: checking whether a string is or contains secret values,
 * replacing one fingerprint with another inside a value, and parsing a value into one secret
 * variable or a set of them.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.models.domain.secret.SecretVariable;

import java.util.Set;

public interface VariableParser {
    boolean isSecretValue(String value);

    boolean containsSecretValues(String value);

    String substitute(
        String value,
        String oldFingerprint,
        String newFingerprint);

    SecretVariable parse(String value);

    Set<SecretVariable> parseAll(String value);
}
