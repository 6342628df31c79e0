/*
 * Thycotic Secret Server view of a source, adding a server URL, a secret path and a username and
 * password to SourceDto's common fields. The type is always THYCOTIC_SECRET_SERVER, key "tss".
 */
package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;

import java.util.List;

public class TssSourceDto extends SourceDto {

    // Url that points to a Thycotic Secret Server
    public String rootUrl;

    // Path in an instance of Thycotic Secret Server to read secrets from
    public String secretPath;

    // Authentication Properties
    public String username;
    public String password;

    public TssSourceDto() {
    }

    /**
     * The four extra arguments are stored as given, with no checks; the credentials are plain
     * fields here, unlike TssSource, whose credential methods encrypt and decrypt them.
     */
    public TssSourceDto(String id, String name, boolean isConnectionTest, boolean withCredentials, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType, String rootUrl, String secretPath, String username, String password) {

        super(id, name, SourceType.THYCOTIC_SECRET_SERVER, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType,
                isConnectionTest, withCredentials);

        this.rootUrl = rootUrl;
        this.secretPath = secretPath;
        this.username = username;
        this.password = password;
    }
}
