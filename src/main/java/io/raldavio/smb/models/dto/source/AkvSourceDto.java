/*
 * Azure Key Vault view of a source, adding tenant, vault, client id and client secret to
 * SourceDto's common fields. The constructor always passes AZURE_KEYVAULT, so type is "akv" and
 * typeName is "Azure Key Vault".
 */
package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;

import java.util.List;

public class AkvSourceDto extends SourceDto {

    // Azure tenant ID
    public String tenantId;

    // Azure key vault
    public String vault;

    // Client (application) ID
    public String clientId;

    // Authentication (application) secret
    public String clientSecret;

    public AkvSourceDto() {
    }

    /**
     * isConnectionTest and withCredentials come right after name here but last in the super call,
     * so their positions differ between the two signatures.
     */
    public AkvSourceDto(String id, String name, boolean isConnectionTest, boolean withCredentials, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType,
                        String tenantId, String vault, String clientId, String clientSecret) {

        super(id, name, SourceType.AZURE_KEYVAULT, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType,
                isConnectionTest, withCredentials);

        this.tenantId = tenantId;
        this.vault = vault;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
