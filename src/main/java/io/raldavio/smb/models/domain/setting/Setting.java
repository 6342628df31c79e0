/*
 * Immutable setting read from a DbSetting row, with the stored text turned into a typed value by
 * its SettingType.
 */
package io.raldavio.smb.models.domain.setting;

import io.raldavio.smb.models.database.DbSetting;

public class Setting {

    private final int id;
    private final String name;
    private final String scope;
    private final SettingType type;
    private final Object value;

    public Setting(int id, String name, String scope, SettingType type, Object value) {
        this.id = id;
        this.name = name;
        this.scope = scope;
        this.type = type;
        this.value = value;
    }

    public static Setting create(DbSetting dbSetting) {
        SettingType type = SettingType.fromKey(dbSetting.getType());
        // An unknown type key or an integer value that does not parse makes create throw instead
        // of returning a setting; type "integer" with value " 5 " yields Integer 5.
        return new Setting(dbSetting.getID(), dbSetting.getName(), dbSetting.getScope(), type, type.parse(dbSetting.getValue()));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }

    public SettingType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
