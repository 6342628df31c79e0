/*
 * Bundles the secret variables found for a build with a flag telling whether the build should
 * fail; the set is stored as passed in, not copied.
 */
package io.raldavio.smb.models.common;

import io.raldavio.smb.models.domain.secret.SecretVariable;

import java.util.Set;

public class SecretWrapper {

    public final boolean shouldFailBuild;
    public final Set<SecretVariable> secretVariables;

    public SecretWrapper(boolean shouldFailBuild, Set<SecretVariable> secretVariables) {
        this.shouldFailBuild = shouldFailBuild;
        this.secretVariables = secretVariables;
    }
}
