/*
 * Declares a project search that takes a name, build keys, from and size values and a read flag,
 * and returns keyed items.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.models.common.KeyedItem;

import java.util.List;

public interface ProjectSearchService {
    List<KeyedItem> searchProjects(
        String name,
        String[] buildKeys,
        int from,
        int size,
        boolean doRead);
}
