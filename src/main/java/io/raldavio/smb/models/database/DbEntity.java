/*
 * Common view of stored entities that keep their content as one data string.
 */
package io.raldavio.smb.models.database;

public interface DbEntity {

    String getData();
}
