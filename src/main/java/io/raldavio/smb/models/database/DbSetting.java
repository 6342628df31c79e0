/*
 * Active Objects entity for one setting row: name, scope, type key and value text, with an integer
 * ID inherited from Entity.
 */
package io.raldavio.smb.models.database;

import net.java.ao.Entity;

public interface DbSetting extends Entity {

    String getName();

    void setName(String name);

    String getScope();

    void setScope(String scope);

    String getType();

    void setType(String type);

    String getValue();

    void setValue(String value);
}
