/*
 * Combines secret fetching and connection health checks for CacSource configurations into one
 * client type.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.CacSource;

public interface CacSourceClient extends SecretProvider<CacSource>, ConnectionHealthProvider<CacSource> {
}
