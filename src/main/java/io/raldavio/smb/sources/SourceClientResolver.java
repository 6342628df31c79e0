/*
 * Looks up, by SourceType, the secret provider and the health provider that serve that source;
 * both are returned as raw types.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.SourceType;

public interface SourceClientResolver {

    SecretProvider getSecretProvider(SourceType sourceType);

    ConnectionHealthProvider getConnectionHealthProvider(SourceType sourceType);
}
