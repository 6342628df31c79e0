/*
 * Thycotic Secret Server source, adding a server URL, a secret path and a username and password to
 * the shared Source settings. copyCredentials moves the username and password in from another
 * instance. encryptCredentials and decryptCredentials change those two fields in place through
 * SecretEncryptionService. Both skip null fields and fields already in the target state, so
 * calling either one twice has the same effect as calling it once.
 */
package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

import java.util.List;

public class TssSource extends Source {

    // Url that points to a Thycotic Secret Server
    public String rootUrl;

    // Path in an instance of Thycotic Secret Server to read secrets from
    public String secretPath;

    // Authentication Properties
    public String username;
    public String password;

    /**
     * Leaves every field at its default: null strings and false flags.
     */
    public TssSource() {
    }

    /**
     * Sets only the shared fields; rootUrl, secretPath and the credentials stay null.
     */
    public TssSource(String id, String name, SourceType type, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType) {
        super(id, name, type, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType);
    }

    public TssSource(String id, String name, SourceType type, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType,
                     String rootUrl, String secretPath, String username, String password) {
        // Delegates to the shared constructor first, so the type and trigger type keys are set
        // before the connection fields.
        this(id, name, type, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType);
        this.rootUrl = rootUrl;
        this.secretPath = secretPath;
        this.username = username;
        this.password = password;
    }

    @Override
    public void copyCredentials(Source fromSource) {

        // Compares exact classes, so a subclass of TssSource is rejected as well as any other
        // source kind.
        if (fromSource.getClass() != TssSource.class) {
            throw new IllegalArgumentException();
        }

        // Only the credentials are copied; this instance keeps its own rootUrl, secretPath and
        // common settings.
        this.username = ((TssSource) fromSource).username;
        this.password = ((TssSource) fromSource).password;
    }

    @Override
    public void encryptCredentials(SecretEncryptionService encryptionService) {
        // Skipping values that isEncrypted reports as encrypted keeps a second call from
        // encrypting the ciphertext again.
        if (username != null && !encryptionService.isEncrypted(username)) {
            username = encryptionService.encrypt(username);
        }

        if (password != null && !encryptionService.isEncrypted(password)) {
            password = encryptionService.encrypt(password);
        }
    }

    @Override
    public void decryptCredentials(SecretEncryptionService encryptionService) {
        // Fields that are already plain are left as they are, so this can run on an object whether
        // or not it was encrypted.
        if (username != null && encryptionService.isEncrypted(username)) {
            username = encryptionService.decrypt(username);
        }

        if (password != null && encryptionService.isEncrypted(password)) {
            password = encryptionService.decrypt(password);
        }
    }
}
