/*
 * CyberArk Conjur view of a source, adding a server URL, account, secret path and a login and API
 * key to SourceDto's common fields. The type is always CYBERARK_CONJUR, key "cac".
 */
package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;

import java.util.List;

public class CacSourceDto extends SourceDto {

    // Url that points to a CyberArk Conjur Secrets Manager
    public String rootUrl;

    // Account name
    public String account;

    // Path in a CyberArk Conjur instance to read secrets from
    public String secretPath;

    // Authentication Properties
    public String login;
    public String apiKey;

    public CacSourceDto() {
    }

    /**
     * Each extra string is stored as given, with no checks; an empty or null apiKey is kept as it
     * is.
     */
    public CacSourceDto(String id, String name, boolean isConnectionTest, boolean withCredentials, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType, String rootUrl, String account, String secretPath, String login, String apiKey) {

        super(id, name, SourceType.CYBERARK_CONJUR, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType,
                isConnectionTest, withCredentials);

        this.rootUrl = rootUrl;
        this.account = account;

        this.secretPath = secretPath;

        this.login = login;
        this.apiKey = apiKey;
    }
}
