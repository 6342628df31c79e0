/*
 * Source whose entire configuration text is the credential: config is its only field, so copying,
 * encrypting and decrypting all act on it alone.
 */
package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

public class KsmSource extends Source {

    // Keeper Secrets Manager configuration
    public String config;

    public KsmSource() {
    }

    @Override
    public void copyCredentials(Source fromSource) {

        // Exact class match; any other source throws before config is touched.
        if (fromSource.getClass() != KsmSource.class) {
            throw new IllegalArgumentException();
        }

        this.config = ((KsmSource) fromSource).config;
    }

    @Override
    public void encryptCredentials(SecretEncryptionService encryptionService) {
        config = encrypt(encryptionService, config);
    }

    @Override
    public void decryptCredentials(SecretEncryptionService encryptionService) {
        config = decrypt(encryptionService, config);
    }
}
