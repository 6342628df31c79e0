package io.raldavio.smb.repositories;

import io.raldavio.smb.models.domain.setting.Setting;

import java.util.List;

public interface SettingRepository {

    List<Setting> getAll();

    Setting get(int id);

    Setting getByNameAndScope(String name, String scope);

    void add(Setting action);

    void update(int key, Setting action);

    boolean exists(int key);

    boolean existsByNameAndScope(String name, String scope);

    boolean delete(int key);

    boolean deleteByNameAndScope(String key, String scope);
}
