/*
 * Common shape of a source exchanged with the UI, extended by one subclass per SourceType. It
 * mirrors Source's shared fields, adds typeName for display and two UI flags, and exposes getters
 * named getIs... for the boolean fields. Instances sort by name through compareTo.
 */
package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SourceDto implements Comparable<SourceDto> {

    // Common Properties
    public String id;
    public String type;
    /**
     * Display text from SourceType.toString, set alongside the key so views need not map keys to
     * names.
     */
    public String typeName;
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

    // UI Properties
    public boolean isConnectionTest;
    public boolean withCredentials;

    protected SourceDto() { }

    /**
     * type and webhookTriggerType are dereferenced, so null for either throws. For example,
     * THYCOTIC_SECRET_SERVER gives type "tss" and typeName "Thycotic Secret Server".
     */
    protected SourceDto(String id, String name, SourceType type, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType,
                        boolean isConnectionTest, boolean withCredentials) {

        this.id = id;
        this.name = name;
        this.type = type.getKey();
        this.typeName = type.toString();
        this.isScopeGlobal = isScopeGlobal;
        this.isPlanDeploymentAllowed = isPlanDeploymentAllowed;
        this.scopeKeys = scopeKeys;
        this.isWebhookEnabled = isWebhookEnabled;
        this.webhookUrl = webhookUrl;
        this.webhookTriggerType = webhookTriggerType.getKey();

        this.isConnectionTest = isConnectionTest;
        this.withCredentials = withCredentials;
    }

    public String getId() { return id; }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean getIsScopeGlobal() {
        return isScopeGlobal;
    }

    public boolean getIsPlanDeploymentAllowed() {
        return isPlanDeploymentAllowed;
    }

    public List<String> getScopeKeys() { return scopeKeys; }

    public boolean getIsWebhookEnabled() {
        return isWebhookEnabled;
    }

    public String getWebhookUrl() {
        return webhookUrl;
    }

    public String getWebhookTriggerType() {
        return webhookTriggerType;
    }

    /**
     * A null list counts as zero, so callers can show a count without a null check; ["a", "b"]
     * gives 2.
     */
    public int getScopeKeyCount() {
        return scopeKeys == null ? 0 : scopeKeys.size();
    }

    public boolean getIsConnectionTest() {
        return isConnectionTest;
    }

    public boolean getWithCredentials() {
        return withCredentials;
    }

    /**
     * Uses String's natural, case-sensitive order, so "Zeta" sorts before "alpha". A null name on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(@NotNull SourceDto other) {
        return this.name.compareTo(other.name);
    }
}
