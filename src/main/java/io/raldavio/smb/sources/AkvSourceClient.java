/*
 * Combines secret fetching and connection health checks for AkvSource configurations into one
 * client type.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.AkvSource;

public interface AkvSourceClient extends SecretProvider<AkvSource>, ConnectionHealthProvider<AkvSource> {
}
