/*
 * Gson target for one folder entry in a paged listing. Its JSON keys map one-to-one onto public
 * fields. A missing or null numeric or boolean key leaves the primitive default of zero or false,
 * so such values cannot be told apart from real zeros.
 */
package io.raldavio.smb.models.external.thycotic;

import com.google.gson.annotations.SerializedName;

public class ThycoticFolderRecord extends ThycoticRecord {

    @SerializedName("id")
    public int id;

    @SerializedName("folderName")
    public String folderName;

    @SerializedName("folderPath")
    public String folderPath;

    @SerializedName("parentFolderId")
    public int parentFolderId;

    @SerializedName("folderTypeId")
    public int folderTypeId;

    @SerializedName("secretPolicyId")
    public int secretPolicyId;

    @SerializedName("inheritSecretPolicy")
    public boolean inheritSecretPolicy;

    @SerializedName("inheritPermissions")
    public boolean inheritPermissions;

}
