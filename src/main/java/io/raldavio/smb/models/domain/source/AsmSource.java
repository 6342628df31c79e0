/*
 * Source settings read by region and secret path. Only the access key id and secret access key
 * count as credentials: they alone are copied from another AsmSource and encrypted or decrypted in
 * place, while region, secretPath and credentialType stay in plain text.
 */
package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

public class AsmSource extends Source {

    // Region id
    public String region;
    public String secretPath;
    // Authentication Properties
    public String credentialType;

    public String accessKeyId;
    public String secretAccessKey;

    public AsmSource() {
    }

    @Override
    public void copyCredentials(Source fromSource) {

        // Only an object of exactly this class is accepted; anything else throws
        // IllegalArgumentException before any field changes.
        if (fromSource.getClass() != AsmSource.class) {
            throw new IllegalArgumentException();
        }

        this.accessKeyId = ((AsmSource) fromSource).accessKeyId;
        this.secretAccessKey = ((AsmSource) fromSource).secretAccessKey;
    }

    @Override
    public void encryptCredentials(SecretEncryptionService encryptionService) {
        accessKeyId = encrypt(encryptionService, accessKeyId);
        secretAccessKey = encrypt(encryptionService, secretAccessKey);
    }

    @Override
    public void decryptCredentials(SecretEncryptionService encryptionService) {
        accessKeyId = decrypt(encryptionService, accessKeyId);
        secretAccessKey = decrypt(encryptionService, secretAccessKey);
    }
}
