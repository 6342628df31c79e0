/*
 * Contract for storing settings, addressed either by numeric id or by name plus scope. The boolean
 * exists and delete methods report whether a match was found.
 */
package io.raldavio.smb.repositories;

import io.raldavio.smb.models.domain.setting.Setting;

import java.util.List;

public interface SettingRepository {

    List<Setting> getAll();

    Setting get(int id);

    Setting getByNameAndScope(String name, String scope);

    void add(Setting setting);

    void update(int id, Setting setting);

    boolean exists(int id);

    boolean existsByNameAndScope(String name, String scope);

    boolean delete(int id);

    boolean deleteByNameAndScope(String name, String scope);
}
