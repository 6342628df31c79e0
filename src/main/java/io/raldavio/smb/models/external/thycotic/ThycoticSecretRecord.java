/*
 * Gson target for a secret as it appears in a paged listing. It is a lighter summary than
 * ThycoticSecret, with no field items. It extends ThycoticRecord so it can fill
 * ThycoticPagedResult.records.
 */
package io.raldavio.smb.models.external.thycotic;

import com.google.gson.annotations.SerializedName;

public class ThycoticSecretRecord extends ThycoticRecord {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("secretTemplateId")
    public int secretTemplateId;

    @SerializedName("secretTemplateName")
    public String secretTemplateName;

    @SerializedName("folderId")
    public int folderId;

    @SerializedName("siteId")
    public int siteId;

    @SerializedName("active")
    public boolean active;

    @SerializedName("checkedOut")
    public boolean checkedOut;

    @SerializedName("isRestricted")
    public boolean isRestricted;

    @SerializedName("isOutOfSync")
    public boolean isOutOfSync;

    @SerializedName("outOfSyncReason")
    public String outOfSyncReason;

    @SerializedName("lastHeartBeatStatus")
    public String lastHeartBeatStatus;

    @SerializedName("lastPasswordChangeAttempt")
    public String lastPasswordChangeAttempt;

    @SerializedName("checkOutEnabled")
    public boolean checkOutEnabled;

    @SerializedName("autoChangeEnabled")
    public boolean autoChangeEnabled;

    /**
     * Binds the key doubleLockEnabled; the full secret reads its flag from isDoubleLock instead.
     */
    @SerializedName("doubleLockEnabled")
    public boolean doubleLockEnabled;

    /**
     * Binds requiresApproval, whereas the full secret binds requiresApprovalForAccess.
     */
    @SerializedName("requiresApproval")
    public boolean requiresApproval;

    @SerializedName("requiresComment")
    public boolean requiresComment;

    /**
     * Key inheritsPermissions, unlike enableInheritPermissions on the full secret.
     */
    @SerializedName("inheritsPermissions")
    public boolean inheritsPermissions;

    @SerializedName("hidePassword")
    public boolean hidePassword;

    /**
     * Kept as the raw string from the response; nothing here parses it as a date.
     */
    @SerializedName("createDate")
    public String createDate;

}
