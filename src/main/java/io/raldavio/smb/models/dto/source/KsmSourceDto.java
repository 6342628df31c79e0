/*
 * Keeper Secrets Manager view of a source, whose only extra field is one configuration string. The
 * type is always KEEPER_SECRETS_MANAGER, key "ksm".
 */
package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;

import java.util.List;

public class KsmSourceDto extends SourceDto {

    // Keeper Secrets Manager configuration
    public String config;

    public KsmSourceDto() {
    }

    /**
     * config is kept exactly as passed, with no parsing or checks.
     */
    public KsmSourceDto(String id, String name, boolean isConnectionTest, boolean withCredentials, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType, String config) {

        super(id, name, SourceType.KEEPER_SECRETS_MANAGER, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType,
                isConnectionTest, withCredentials);

        this.config = config;
    }
}
