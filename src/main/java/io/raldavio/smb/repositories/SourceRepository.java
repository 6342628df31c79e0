/*
 * Contract for storing sources keyed by string id, with lookups by name. deleteScope and moveScope
 * edit scope keys across the stored sources and return a boolean.
 */
package io.raldavio.smb.repositories;

import io.raldavio.smb.models.domain.bamboo.BambooType;
import io.raldavio.smb.models.domain.source.Source;

import java.util.List;

public interface SourceRepository {

    List<Source> getAll();

    Source get(String id);

    Source getByName(String name);

    List<String> getAllNames(String excludeId);

    void add(Source source);

    void update(String id, Source source);

    boolean exists(String id);

    boolean existsByName(String name);

    boolean delete(String id);

    boolean deleteScope(String key, BambooType type);

    boolean moveScope(String fromKey, String toKey);

}
