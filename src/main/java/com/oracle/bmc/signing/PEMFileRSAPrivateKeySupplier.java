package com.oracle.bmc.signing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.interfaces.RSAPrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * An RSA private key read from PEM text: PKCS#1 ("RSA PRIVATE KEY", optionally encrypted with the
 * legacy Proc-Type/DEK-Info header) or PKCS#8 ("PRIVATE KEY" or "ENCRYPTED PRIVATE KEY"). The key is
 * read, and the stream closed, when the supplier is constructed.
 */
public class PEMFileRSAPrivateKeySupplier implements KeySupplier<RSAPrivateKey> {

  // Used for decryption only, without registering it in java.security.Security.
  private static final Provider BC = new BouncyCastleProvider();

  private final RSAPrivateKey key;

  /**
   * @param inputStream the PEM text
   * @param passphrase the passphrase of an encrypted key; may be null for an unencrypted one
   * @throws IllegalArgumentException if no RSA private key can be read
   */
  public PEMFileRSAPrivateKeySupplier(InputStream inputStream, char[] passphrase) {
    this.key = readKey(inputStream, passphrase);
  }

  @Override
  public RSAPrivateKey getKey() {
    return key;
  }

  private static RSAPrivateKey readKey(InputStream inputStream, char[] passphrase) {
    Object pemObject;
    try (PEMParser parser =
        new PEMParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
      pemObject = parser.readObject();
    } catch (IOException | RuntimeException e) {
      throw new IllegalArgumentException("Could not read the PEM private key: " + e.getMessage(), e);
    }
    if (pemObject == null) {
      throw new IllegalArgumentException("No PEM private key found");
    }

    boolean encrypted =
        pemObject instanceof PEMEncryptedKeyPair || pemObject instanceof PKCS8EncryptedPrivateKeyInfo;
    if (!encrypted && !(pemObject instanceof PEMKeyPair) && !(pemObject instanceof PrivateKeyInfo)) {
      throw new IllegalArgumentException(
          "The PEM text holds no private key but " + pemObject.getClass().getSimpleName());
    }
    if (encrypted && (passphrase == null || passphrase.length == 0)) {
      throw new IllegalArgumentException("The PEM private key is encrypted but no passphrase was given");
    }

    PrivateKey privateKey;
    try {
      JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
      if (pemObject instanceof PEMKeyPair) {
        privateKey = converter.getKeyPair((PEMKeyPair) pemObject).getPrivate();
      } else if (pemObject instanceof PEMEncryptedKeyPair) {
        PEMKeyPair keyPair = ((PEMEncryptedKeyPair) pemObject).decryptKeyPair(
            new JcePEMDecryptorProviderBuilder().setProvider(BC).build(passphrase));
        privateKey = converter.getKeyPair(keyPair).getPrivate();
      } else if (pemObject instanceof PrivateKeyInfo) {
        privateKey = converter.getPrivateKey((PrivateKeyInfo) pemObject);
      } else {
        PrivateKeyInfo keyInfo = ((PKCS8EncryptedPrivateKeyInfo) pemObject).decryptPrivateKeyInfo(
            new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(passphrase));
        privateKey = converter.getPrivateKey(keyInfo);
      }
    } catch (Exception e) {
      String reason = encrypted ? " (wrong passphrase?)" : "";
      throw new IllegalArgumentException(
          "Could not read the PEM private key" + reason + ": " + e.getMessage(), e);
    }

    if (!(privateKey instanceof RSAPrivateKey)) {
      throw new IllegalArgumentException(
          "The PEM private key is not an RSA key but " + privateKey.getAlgorithm());
    }
    return (RSAPrivateKey) privateKey;
  }
}
