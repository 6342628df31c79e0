/*
 * Gson target for one field of a secret: its ids, name, slug and description, plus flags that mark
 * the value as a file, notes or a password. The value always arrives as plain text in itemValue,
 * whatever the flags say.
 */
package io.raldavio.smb.models.external.thycotic;

import com.google.gson.annotations.SerializedName;

public class ThycoticSecretFieldItem {

    @SerializedName("itemId")
    public int itemId;

    @SerializedName("itemValue")
    public String itemValue;

    @SerializedName("fieldId")
    public int fieldId;

    @SerializedName("fieldName")
    public String fieldName;

    @SerializedName("slug")
    public String slug;

    @SerializedName("fieldDescription")
    public String fieldDescription;

    @SerializedName("isFile")
    public boolean isFile;

    @SerializedName("isNotes")
    public boolean isNotes;

    @SerializedName("isPassword")
    public boolean isPassword;

}
