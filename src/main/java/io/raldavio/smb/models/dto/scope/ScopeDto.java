/*
 * Describes a source's scope settings, giving the assigned scopes as KeyedItem objects rather than
 * the bare keys that Source stores.
 */
package io.raldavio.smb.models.dto.scope;

import io.raldavio.smb.models.common.KeyedItem;

import java.util.List;

public class ScopeDto {

    public String id;
    public boolean isScopeGlobal;
    public boolean isPlanDeploymentAllowed;

    // Assigned scopes
    public List<KeyedItem> scopes;
}
