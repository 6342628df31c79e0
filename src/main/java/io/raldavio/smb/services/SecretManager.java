package io.raldavio.smb.services;

import io.raldavio.smb.models.domain.secret.SecretVariable;

import java.util.Set;

public interface SecretManager {
    Set<SecretVariable> resolveAll(Set<SecretVariable> secrets, String planKey, String jobKey);

    SecretVariable resolve(SecretVariable secret, String planKey, String jobKey);
}
