/*
 * Source whose only credential is the service account credentials text. That field alone is
 * copied, encrypted and decrypted, while the project id stays in plain text.
 */
package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

public class GsmSource extends Source {

    // Project which hosts the secrets manager instance
    public String projectId;

    // Service account credentials
    public String credentials;

    public GsmSource() {
    }

    @Override
    public void copyCredentials(Source fromSource) {

        // Exact class match, so any other source type or subclass is rejected.
        if (fromSource.getClass() != GsmSource.class) {
            throw new IllegalArgumentException();
        }

        this.credentials = ((GsmSource) fromSource).credentials;
    }

    @Override
    public void encryptCredentials(SecretEncryptionService encryptionService) {
        credentials = encrypt(encryptionService, credentials);
    }

    @Override
    public void decryptCredentials(SecretEncryptionService encryptionService) {
        credentials = decrypt(encryptionService, credentials);
    }
}
