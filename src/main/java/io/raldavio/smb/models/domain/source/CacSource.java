package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

public class CacSource extends Source {

    // Url that points to a CyberArk Conjur Secrets Manager
    public String rootUrl;
    // Account name
    public String account;
    // Path in a CyberArk Conjur instance to read secrets from
    public String secretPath;

    // Authentication Properties
    public String login;
    public String apiKey;

    public CacSource() {
    }

    @Override
    public void copyCredentials(Source fromSource) {

        if (fromSource.getClass() != CacSource.class) {
            throw new IllegalArgumentException();
        }

        this.login = ((CacSource) fromSource).login;
        this.apiKey = ((CacSource) fromSource).apiKey;
    }

    @Override
    public void encryptCredentials(SecretEncryptionService encryptionService) {
        login = encrypt(encryptionService, login);
        apiKey = encrypt(encryptionService, apiKey);
    }

    @Override
    public void decryptCredentials(SecretEncryptionService encryptionService) {
        login = decrypt(encryptionService, login);
        apiKey = decrypt(encryptionService, apiKey);
    }
}
