/*
 * Combines secret fetching and connection health checks for OcvSource configurations into one
 * client type.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.OcvSource;

public interface OcvSourceClient extends SecretProvider<OcvSource>, ConnectionHealthProvider<OcvSource> {
}
