package io.raldavio.smb.models.dto.scope;

import java.util.List;

/**
 * Update form of scoping: it holds only scope keys, not KeyedItem entries.
 */
public class UpdateScopeDto {

    public String id;
    public boolean isScopeGlobal;
    public boolean isPlanDeploymentAllowed;

    // Keys of the assigned scopes
    public List<String> keys;
}
