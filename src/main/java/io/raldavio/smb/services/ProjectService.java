/*
 * Declares lookups by key: a flat list of keyed items for several keys, a KeyedItemParent for a
 * build key, and a branch string.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.models.common.KeyedItem;
import io.raldavio.smb.models.common.KeyedItemParent;

import java.util.List;

public interface ProjectService {
    List<KeyedItem> getByKeyFlat(List<String> keys);
    KeyedItemParent getBuildByKey(String key);
    String getBranchByKey(String key);
}
