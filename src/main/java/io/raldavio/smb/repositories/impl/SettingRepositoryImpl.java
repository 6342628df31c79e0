/*
 * Settings store backed by ActiveObjects and registered as a component. Each call opens its own
 * transaction and turns DbSetting rows into Setting objects through Setting.create. Lookups by
 * name and scope load every row and filter in memory with Objects.equals, so their cost grows with
 * the table. deleteByNameAndScope removes rows through a SQL query instead.
 */
package io.raldavio.smb.repositories.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;

import io.raldavio.smb.models.database.DbSetting;
import io.raldavio.smb.models.domain.setting.Setting;
import io.raldavio.smb.repositories.SettingRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("settingRepository")
@ExportAsDevService(SettingRepository.class)
public class SettingRepositoryImpl implements SettingRepository {

    private final ActiveObjects ao;

    @Autowired
    public SettingRepositoryImpl(@BambooImport ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public List<Setting> getAll() {
        // A find with no query returns every row. An empty table gives an empty list, never null.
        DbSetting[] dbSettings = ao.executeInTransaction(() -> ao.find(DbSetting.class));
        List<Setting> settings = new ArrayList<>();
        for (DbSetting dbSetting : dbSettings) {
            Setting setting = Setting.create(dbSetting);
            settings.add(setting);
        }
        return settings;
    }

    @Override
    public Setting get(int id) {
        // ao.get yields null for an unknown id, and the method passes that on as a null Setting.
        DbSetting dbSetting = ao.executeInTransaction(() -> ao.get(DbSetting.class, id));
        Setting setting = null;
        if (dbSetting != null) {
            setting = Setting.create(dbSetting);
        }
        return setting;
    }

    @Override
    public Setting getByNameAndScope(String name, String scope) {
        // Returns the first match in load order; any later duplicates are ignored.
        List<Setting> settings = getAll();
        for (Setting setting : settings) {
            if (Objects.equals(setting.getName(), name) && Objects.equals(setting.getScope(), scope)) {
                return setting;
            }
        }
        return null;
    }

    @Override
    public void add(Setting setting) {
        // Stores only name, scope, the type's key and the value's toString. A null type or value
        // throws NullPointerException before anything is inserted.
        ao.executeInTransaction(() -> ao.create(DbSetting.class,
                new DBParam("NAME", setting.getName()),
                new DBParam("SCOPE", setting.getScope()),
                new DBParam("TYPE", setting.getType().getKey()),
                new DBParam("VALUE", setting.getValue().toString())
        ));
    }

    @Override
    public void update(int id, Setting setting) {
        ao.executeInTransaction(() -> {
            // Only the value column is rewritten; the passed setting's name, scope and type are
            // ignored. An unknown id leaves dbSetting null, so the next line throws.
            DbSetting dbSetting = ao.get(DbSetting.class, id);
            dbSetting.setValue(setting.getValue().toString());
            // Without save() the changed column is not written to the table.
            dbSetting.save();
            return dbSetting;
        });
    }

    @Override
    public boolean exists(int id) {
        DbSetting dbSetting = ao.executeInTransaction(() -> ao.get(DbSetting.class, id));
        return dbSetting != null;
    }

    @Override
    public boolean existsByNameAndScope(String name, String scope) {
        boolean isKnown = false;
        List<Setting> settings = getAll();
        for (Setting setting : settings) {
            if (Objects.equals(setting.getName(), name) && Objects.equals(setting.getScope(), scope)) {
                isKnown = true;
                break;
            }
        }
        return isKnown;
    }

    @Override
    public boolean delete(int id) {
        // The existence check and the delete run in separate transactions.
        if (exists(id)) {
            ao.executeInTransaction(() -> {
                DbSetting result = ao.get(DbSetting.class, id);
                ao.delete(result);
                return result;
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean deleteByNameAndScope(String name, String scope) {
        // The in-memory check decides the return value. The delete itself uses a SQL query, so
        // every row with that name and scope is removed, duplicates included.
        if (existsByNameAndScope(name, scope)) {
            ao.executeInTransaction(() -> {
                DbSetting[] result = ao.find(DbSetting.class, Query.select().where("NAME = ? AND SCOPE = ?", name, scope));
                ao.delete(result);
                return result;
            });
            return true;
        } else {
            return false;
        }
    }

}
