package com.oracle.bmc.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RequestSignerImplTest {

  private static KeyPair keyPair;

  @BeforeAll
  static void generateKeyPair() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    keyPair = generator.generateKeyPair();
  }

  @Test
  void signatureVerifiesWithPublicKey() throws Exception {
    URI uri = URI.create("https://vaults.eu-frankfurt-1.oci.oraclecloud.com/20180608/secrets"
        + "?compartmentId=ocid1.compartment.oc1..a%2Fb&limit=1000");
    RequestSigner signer = new RequestSignerImpl(
        () -> (RSAPrivateKey) keyPair.getPrivate(), SigningStrategy.EXCLUDE_BODY, "t/u/fp");

    Map<String, String> headers = signer.signRequest(uri, "GET", new HashMap<>(), null);

    Matcher auth = Pattern.compile("Signature version=\"1\",keyId=\"t/u/fp\",algorithm=\"rsa-sha256\","
        + "headers=\"date \\(request-target\\) host\",signature=\"([A-Za-z0-9+/=]+)\"")
        .matcher(headers.get("authorization"));
    assertTrue(auth.matches(), headers.get("authorization"));
    assertEquals("vaults.eu-frankfurt-1.oci.oraclecloud.com", headers.get("host"));
    String signingString = "date: " + headers.get("date") + "\n"
        + "(request-target): get /20180608/secrets?compartmentId=ocid1.compartment.oc1..a%2Fb&limit=1000\n"
        + "host: " + headers.get("host");
    Signature verifier = Signature.getInstance("SHA256withRSA");
    verifier.initVerify(keyPair.getPublic());
    verifier.update(signingString.getBytes(StandardCharsets.UTF_8));
    assertTrue(verifier.verify(Base64.getDecoder().decode(auth.group(1))));
  }

  @Test
  void readsEncryptedPemKeysWithPassphrase() throws Exception {
    char[] passphrase = "s3cret".toCharArray();
    BouncyCastleProvider bc = new BouncyCastleProvider();
    String pkcs1 = pem(keyPair.getPrivate(),
        new JcePEMEncryptorBuilder("AES-256-CBC").setProvider(bc).build(passphrase));
    String pkcs8 = pem(new JcaPKCS8Generator(keyPair.getPrivate(),
        new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(bc)
            .setPassword(passphrase).build()), null);
    assertTrue(pkcs1.contains("Proc-Type: 4,ENCRYPTED"));
    assertTrue(pkcs8.startsWith("-----BEGIN ENCRYPTED PRIVATE KEY-----"));

    for (String pem : new String[] {pkcs1, pkcs8}) {
      assertEquals(keyPair.getPrivate(), read(pem, passphrase).getKey());
      assertThrows(IllegalArgumentException.class, () -> read(pem, "wrong".toCharArray()));
      assertThrows(IllegalArgumentException.class, () -> read(pem, null));
    }
  }

  private static String pem(Object object, org.bouncycastle.openssl.PEMEncryptor encryptor)
      throws Exception {
    StringWriter out = new StringWriter();
    try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
      writer.writeObject(object, encryptor);
    }
    return out.toString();
  }

  private static PEMFileRSAPrivateKeySupplier read(String pem, char[] passphrase) {
    return new PEMFileRSAPrivateKeySupplier(
        new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)), passphrase);
  }
}
