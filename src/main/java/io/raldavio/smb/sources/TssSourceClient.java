/*
 * Combines secret fetching and connection health checks for TssSource configurations into one
 * client type.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.TssSource;

public interface TssSourceClient extends SecretProvider<TssSource>, ConnectionHealthProvider<TssSource> {
}
