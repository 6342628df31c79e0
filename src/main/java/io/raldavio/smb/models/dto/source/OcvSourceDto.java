/*
 * Oracle Cloud Vault view of a source, adding region, tenancy, compartment, vault and user ids
 * plus key material to SourceDto's common fields. The type is always ORACLE_VAULT, key "ocv".
 */
package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;

import java.util.List;

public class OcvSourceDto extends SourceDto {

    // Authentication Properties
    public String regionId;
    public String tenancyId;
    public String compartmentId;
    public String vaultId;
    public String userId;
    public String privateKey;
    public String privateKeyFingerprint;
    public String privateKeyPassword;

    public OcvSourceDto() {
    }

    /**
     * The eight Oracle arguments are assigned in declaration order; because they are all Strings,
     * swapping two at a call site still compiles.
     */
    public OcvSourceDto(String id, String name, boolean isConnectionTest, boolean withCredentials, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType,
                        String regionId, String tenancyId, String compartmentId, String vaultId, String userId, String privateKey, String privateKeyFingerprint, String privateKeyPassword) {

        super(id, name, SourceType.ORACLE_VAULT, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType,
                isConnectionTest, withCredentials);

        this.regionId = regionId;
        this.tenancyId = tenancyId;
        this.compartmentId = compartmentId;
        this.vaultId = vaultId;
        this.userId = userId;
        this.privateKey = privateKey;
        this.privateKeyFingerprint = privateKeyFingerprint;
        this.privateKeyPassword = privateKeyPassword;
    }
}
