package io.raldavio.smb.repositories;

import io.raldavio.smb.models.domain.bamboo.BambooType;
import io.raldavio.smb.models.domain.source.Source;

import java.util.List;

public interface SourceRepository {

    List<Source> getAll();

    Source get(String key);

    Source getByName(String name);

    List<String> getAllNames(String excludeKey);

    void add(Source source);

    void update(String key, Source source);

    boolean exists(String key);

    boolean existsByName(String name);

    boolean delete(String key);

    boolean deleteScope(String key, BambooType type);

    boolean moveScope(String fromKey, String toKey);

}
