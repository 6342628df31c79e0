/*
 * Active Objects entity for a source, keyed by a string ID instead of a generated number, whose
 * data column has unlimited length so large content fits.
 */
package io.raldavio.smb.models.database;

import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.StringLength;

public interface DbSource extends RawEntity<String>, DbEntity {

    @NotNull
    @PrimaryKey("ID")
    String getID();

    void setID(String id);

    @Override
    @StringLength(StringLength.UNLIMITED)
    String getData();

    void setData(String data);
}
