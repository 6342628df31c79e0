package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;
import io.raldavio.smb.models.external.hashicorp.HashiEngineType;

import java.util.List;

/**
 * HashiCorp Vault form. roleId and secretId are the credentials; the path fields locate the engine
 * and the secrets.
 */
public class HcvSourceDto extends SourceDto {

    // Url that points to a HashiCorp Vault instance
    public String rootUrl;

    // Namespace
    public String namespace;

    // Authorisation Path
    public String authPath;

    // Secret engine type
    public String engineType;
    public String engineTypeName;

    // Secret Engine (path where engine is enabled on server)
    public String enginePath;

    // Path in an instance of HashiCorp Vault to read secrets from
    public String secretPath;

    // Authentication Properties
    public String roleId;
    public String secretId;

    public HcvSourceDto() {
    }

    /**
     * engineType and webhookTriggerType must be non-null because their keys are read. The
     * remaining strings are copied as given.
     */
    public HcvSourceDto(String id, String name, boolean isConnectionTest, boolean withCredentials, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType, String rootUrl, String namespace, String authPath, HashiEngineType engineType, String enginePath, String secretPath, String roleId, String secretId) {

        super(id, name, SourceType.HASHICORP_VAULT, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType,
                isConnectionTest, withCredentials);

        this.rootUrl = rootUrl;
        this.namespace = namespace;
        this.authPath = authPath;

        // The key and the toString label are stored separately, just as type and typeName are in
        // SourceDto.
        this.engineType = engineType.getKey();
        this.engineTypeName = engineType.toString();

        this.enginePath = enginePath;
        this.secretPath = secretPath;

        this.roleId = roleId;
        this.secretId = secretId;

    }
}
