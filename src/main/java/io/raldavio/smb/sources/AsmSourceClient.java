/*
 * Combines secret fetching and connection health checks for AsmSource configurations into one
 * client type.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.AsmSource;

public interface AsmSourceClient extends SecretProvider<AsmSource>, ConnectionHealthProvider<AsmSource> {
}
