/*
 * Declares boolean checks on a string. They cover GUID and MD5 formats, Akv vault and object
 * names, two secret path variants, namespaces, three alphanumeric character sets that allow dashes
 * and optionally underscores and dots, and URLs.
 */
package io.raldavio.smb.services;

public interface Validator {

    boolean isGuid(String target);

    boolean isValidAkvVaultName(String target);

    boolean isValidAkvObjectName(String target);

    boolean isValidSecretPath(String target);

    boolean isValidNamespace(String target);

    boolean isValidSecretPathV2(String target);

    boolean isAlphanumWithDash(String target);

    boolean isAlphanumWithDashUnderscore(String target);

    boolean isAlphanumWithDashUnderscoreDot(String target);

    boolean isUrl(String target);

    boolean isMD5(String target);
}
