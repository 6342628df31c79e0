package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

public class HcvSource extends Source {

    // Url that points to a HashiCorp Vault instance
    public String rootUrl;
    // Namespace
    public String namespace;
    // Authorisation Path
    public String authPath;
    // Secret engine type
    public String engineType;
    // Secret Engine (path where engine is enabled on server)
    public String enginePath;
    // Path in an instance of HashiCorp Vault to read secrets from
    public String secretPath;

    // Authentication Properties
    public String roleId;
    public String secretId;

    public HcvSource() {
    }

    @Override
    public void copyCredentials(Source fromSource) {

        if (fromSource.getClass() != HcvSource.class) {
            throw new IllegalArgumentException();
        }

        this.roleId = ((HcvSource) fromSource).roleId;
        this.secretId = ((HcvSource) fromSource).secretId;
    }

    @Override
    public void encryptCredentials(SecretEncryptionService encryptionService) {
        roleId = encrypt(encryptionService, roleId);
        secretId = encrypt(encryptionService, secretId);
    }

    @Override
    public void decryptCredentials(SecretEncryptionService encryptionService) {
        roleId = decrypt(encryptionService, roleId);
        secretId = decrypt(encryptionService, secretId);
    }
}
