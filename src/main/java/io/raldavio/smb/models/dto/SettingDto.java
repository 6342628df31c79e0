/*
 * Holds one setting as an integer id, a name and a value of any type.
 */
package io.raldavio.smb.models.dto;

public class SettingDto {

    // ID
    public int id;

    // Key
    public String name;

    // Value
    public Object value;

}
