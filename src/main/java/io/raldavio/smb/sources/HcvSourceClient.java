/*
 * Combines secret fetching and connection health checks for HcvSource configurations into one
 * client type.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.HcvSource;

public interface HcvSourceClient extends SecretProvider<HcvSource>, ConnectionHealthProvider<HcvSource> {
}
