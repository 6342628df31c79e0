/*
 * Holds the settings every secret source shares: id, name, type key, scope flags and keys, and
 * webhook options. The constructor turns the SourceType and WebhookTriggerType enums into their
 * string keys. Subclasses such as TssSource add their own connection and credential fields and
 * implement the credential methods. The two static helpers wrap SecretEncryptionService so that
 * null values and values already in the wanted state pass through unchanged.
 */
package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

import java.util.List;

public abstract class Source implements Encryptable {

    // Common Properties
    public String id;
    public String type;
    public String name;

    // Collection of scope keys
    public List<String> scopeKeys;

    // Scoping
    public boolean isScopeGlobal;
    public boolean isPlanDeploymentAllowed;

    // Event Properties
    public boolean isWebhookEnabled;
    public String webhookUrl;
    public String webhookTriggerType;

    protected Source() {
    }

    /**
     * Both enum arguments are dereferenced through getKey, so a null type or trigger type throws
     * here; scopeKeys is stored as the given reference.
     */
    protected Source(String id, String name, SourceType type, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType) {
        this.id = id;
        this.name = name;
        this.type = type.getKey();
        this.isScopeGlobal = isScopeGlobal;
        this.isPlanDeploymentAllowed = isPlanDeploymentAllowed;
        this.scopeKeys = scopeKeys;
        this.isWebhookEnabled = isWebhookEnabled;
        this.webhookUrl = webhookUrl;
        this.webhookTriggerType = webhookTriggerType.getKey();
    }

    /**
     * Checking isEncrypted first means calling this again on its own output returns that output
     * unchanged instead of encrypting it twice.
     */
    protected static String encrypt(SecretEncryptionService encryptionService, String value) {
        return value != null && !encryptionService.isEncrypted(value) ? encryptionService.encrypt(value) : value;
    }

    /**
     * Plain values are returned as they are, so callers can decrypt without knowing whether the
     * value was ever encrypted.
     */
    protected static String decrypt(SecretEncryptionService encryptionService, String value) {
        return value != null && encryptionService.isEncrypted(value) ? encryptionService.decrypt(value) : value;
    }
}
