/*
 * Azure Key Vault source settings. Tenant and vault stay in plain text; the client id and client
 * secret are the credentials that copyCredentials takes from another AkvSource and that
 * encryptCredentials and decryptCredentials rewrite in place.
 */
package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

public class AkvSource extends Source {

    // Azure tenant ID
    public String tenantId;
    // Azure key vault
    public String vault;

    // Client (application) ID and authentication (application) secret
    public String clientId;
    public String clientSecret;

    public AkvSource() {
    }

    @Override
    public void copyCredentials(Source fromSource) {

        // Requires exactly this class, so subclasses and other source types throw before any field
        // changes.
        if (fromSource.getClass() != AkvSource.class) {
            throw new IllegalArgumentException();
        }

        this.clientId = ((AkvSource) fromSource).clientId;
        this.clientSecret = ((AkvSource) fromSource).clientSecret;
    }

    @Override
    public void encryptCredentials(SecretEncryptionService encryptionService) {
        clientId = encrypt(encryptionService, clientId);
        clientSecret = encrypt(encryptionService, clientSecret);
    }

    @Override
    public void decryptCredentials(SecretEncryptionService encryptionService) {
        clientId = decrypt(encryptionService, clientId);
        clientSecret = decrypt(encryptionService, clientSecret);
    }
}
