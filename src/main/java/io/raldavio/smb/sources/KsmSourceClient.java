/*
 * Combines secret fetching and connection health checks for KsmSource configurations into one
 * client type.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.KsmSource;

public interface KsmSourceClient extends SecretProvider<KsmSource>, ConnectionHealthProvider<KsmSource> {
}
