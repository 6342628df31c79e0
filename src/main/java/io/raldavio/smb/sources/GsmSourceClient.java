/*
 * Combines secret fetching and connection health checks for GsmSource configurations into one
 * client type.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.GsmSource;

public interface GsmSourceClient extends SecretProvider<GsmSource>, ConnectionHealthProvider<GsmSource> {
}
