/*
 * Gson target for the full response about a single secret. Scalar settings map one-to-one onto
 * public fields, and the items list carries the values of the secret's fields. It does not extend
 * ThycoticRecord, so it cannot be the element type of a ThycoticPagedResult. The listing summary
 * of a secret is ThycoticSecretRecord.
 */
package io.raldavio.smb.models.external.thycotic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThycoticSecret {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("secretTemplateId")
    public int secretTemplateId;

    @SerializedName("folderId")
    public int folderId;

    @SerializedName("active")
    public boolean active;

    /**
     * Primitive int, so a missing or null key reads as 0, the same as an explicit 0; the same
     * holds for every int field here.
     */
    @SerializedName("launcherConnectAsSecretId")
    public int launcherConnectAsSecretId;

    /**
     * Only a number of minutes is stored; nothing here turns it into a time.
     */
    @SerializedName("checkOutMinutesRemaining")
    public int checkOutMinutesRemaining;

    @SerializedName("checkedOut")
    public boolean checkedOut;

    @SerializedName("checkOutUserDisplayName")
    public String checkOutUserDisplayName;

    @SerializedName("checkOutUserId")
    public int checkOutUserId;

    @SerializedName("isRestricted")
    public boolean isRestricted;

    @SerializedName("isOutOfSync")
    public boolean isOutOfSync;

    @SerializedName("outOfSyncReason")
    public String outOfSyncReason;

    @SerializedName("autoChangeEnabled")
    public boolean autoChangeEnabled;

    /**
     * Kept as the raw string from the response; no processing happens in this class.
     */
    @SerializedName("autoChangeNextPassword")
    public String autoChangeNextPassword;

    @SerializedName("requiresApprovalForAccess")
    public boolean requiresApprovalForAccess;

    @SerializedName("requiresComment")
    public boolean requiresComment;

    @SerializedName("checkOutEnabled")
    public boolean checkOutEnabled;

    @SerializedName("checkOutIntervalMinutes")
    public int checkOutIntervalMinutes;

    @SerializedName("checkOutChangePasswordEnabled")
    public boolean checkOutChangePasswordEnabled;

    @SerializedName("accessRequestWorkflowMapId")
    public int accessRequestWorkflowMapId;

    @SerializedName("proxyEnabled")
    public boolean proxyEnabled;

    @SerializedName("sessionRecordingEnabled")
    public boolean sessionRecordingEnabled;

    @SerializedName("restrictSshCommands")
    public boolean restrictSshCommands;

    @SerializedName("allowOwnersUnrestrictedSshCommands")
    public boolean allowOwnersUnrestrictedSshCommands;

    /**
     * JSON key isDoubleLock; the listing record binds a different key, doubleLockEnabled, for its
     * flag.
     */
    @SerializedName("isDoubleLock")
    public boolean isDoubleLock;

    /**
     * Reads as 0 when the response omits it, whatever isDoubleLock says.
     */
    @SerializedName("doubleLockId")
    public int doubleLockId;

    @SerializedName("enableInheritPermissions")
    public boolean enableInheritPermissions;

    @SerializedName("passwordTypeWebScriptId")
    public int passwordTypeWebScriptId;

    @SerializedName("siteId")
    public int siteId;

    @SerializedName("enableInheritSecretPolicy")
    public boolean enableInheritSecretPolicy;

    @SerializedName("secretPolicyId")
    public int secretPolicyId;

    @SerializedName("lastHeartBeatStatus")
    public String lastHeartBeatStatus;

    /**
     * Timestamps such as this and lastPasswordChangeAttempt stay raw strings, with no date
     * parsing, so any comparison must parse them first.
     */
    @SerializedName("lastHeartBeatCheck")
    public String lastHeartBeatCheck;

    @SerializedName("failedPasswordChangeAttempts")
    public int failedPasswordChangeAttempts;

    @SerializedName("lastPasswordChangeAttempt")
    public String lastPasswordChangeAttempt;

    @SerializedName("secretTemplateName")
    public String secretTemplateName;

    /**
     * Null, not empty, when the response has no items key. Each entry holds one field's id, name,
     * slug and value.
     */
    @SerializedName("items")
    public List<ThycoticSecretFieldItem> items;

}
