/*
 * Declares a health check that reports whether a given source of type T can be connected to.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.Source;

public interface ConnectionHealthProvider<T extends Source> {

    ConnectionHealth getConnectionHealth(T source);
}
