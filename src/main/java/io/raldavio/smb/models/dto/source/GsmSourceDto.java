/*
 * GCP Secret Manager view of a source, holding a project id and service account credentials as a
 * single string. The type is always GCP_SECRET_MANAGER, key "gsm".
 */
package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;

import java.util.List;

public class GsmSourceDto extends SourceDto {

    // Project which hosts the secrets manager instance
    public String projectId;

    // Service account credentials
    public String credentials;

    public GsmSourceDto() {
    }

    /**
     * The credentials string is stored unparsed; nothing here checks its format or whether it
     * matches projectId.
     */
    public GsmSourceDto(String id, String name, boolean isConnectionTest, boolean withCredentials, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType,
                        String projectId, String credentials) {

        super(id, name, SourceType.GCP_SECRET_MANAGER, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType,
                isConnectionTest, withCredentials);

        this.projectId = projectId;
        this.credentials = credentials;
    }
}
