/*
 * Source settings that address a vault by region, tenancy, compartment and vault ids, with user
 * id, private key, key fingerprint and key password as the four credentials. Only those four are
 * copied from another OcvSource and encrypted or decrypted in place; the ids stay in plain text.
 */
package io.raldavio.smb.models.domain.source;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

public class OcvSource extends Source {

    // Authentication Properties
    public String regionId;
    public String tenancyId;
    public String compartmentId;
    public String vaultId;

    public String userId;
    public String privateKey;
    public String privateKeyFingerprint;
    public String privateKeyPassword;

    public OcvSource() {
    }

    @Override
    public void copyCredentials(Source fromSource) {

        // Exact class match; any other source throws before any credential is copied.
        if (fromSource.getClass() != OcvSource.class) {
            throw new IllegalArgumentException();
        }

        this.userId = ((OcvSource) fromSource).userId;
        this.privateKey = ((OcvSource) fromSource).privateKey;
        this.privateKeyFingerprint = ((OcvSource) fromSource).privateKeyFingerprint;
        this.privateKeyPassword = ((OcvSource) fromSource).privateKeyPassword;
    }

    @Override
    public void encryptCredentials(SecretEncryptionService encryptionService) {
        // All four fields are encrypted in place, user id and fingerprint included, so none of
        // them is usable until decryptCredentials runs.
        userId = encrypt(encryptionService, userId);
        privateKey = encrypt(encryptionService, privateKey);
        privateKeyFingerprint = encrypt(encryptionService, privateKeyFingerprint);
        privateKeyPassword = encrypt(encryptionService, privateKeyPassword);
    }

    @Override
    public void decryptCredentials(SecretEncryptionService encryptionService) {
        userId = decrypt(encryptionService, userId);
        privateKey = decrypt(encryptionService, privateKey);
        privateKeyFingerprint = decrypt(encryptionService, privateKeyFingerprint);
        privateKeyPassword = decrypt(encryptionService, privateKeyPassword);
    }
}
