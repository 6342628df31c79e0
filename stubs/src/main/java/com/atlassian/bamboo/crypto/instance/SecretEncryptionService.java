// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.crypto.instance;

public interface SecretEncryptionService {
    String encrypt(String plainText);

    String decrypt(String cipherText);

    boolean isEncrypted(String data);
}
