/*
 * Declares whether a source is authorized for a given parent and child key pair.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.models.domain.source.Source;

public interface ScopeManager {
    boolean isAuthorized(Source source, String parentKey, String childKey);
}
