/*
 * Builds the headers that authenticate one request with an RSA signature. signRequest derives the
 * date, host and request target from the URI and method, joins them into the signing string, and
 * hands it to sign, which returns a Base64 SHA256withRSA signature made with the supplier's key.
 * The key is fetched from the supplier on every signing, and the date text is made once, so the
 * header and the signed line always match.
 */
package com.oracle.bmc.signing;

import com.oracle.bmc.HttpDateUtils;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Oracle Cloud's HTTP signature (draft-cavage-http-signatures, version 1) with rsa-sha256 over the
 * headers "date", "(request-target)" and "host". The body is not signed (SigningStrategy.EXCLUDE_BODY).
 */
public class RequestSignerImpl implements RequestSigner {

  /**
   * Must list the lines in the same order that signRequest joins them into the signing string;
   * change both together or the signature no longer matches the header.
   */
  private static final String SIGNED_HEADERS = "date (request-target) host";

  private final KeySupplier<RSAPrivateKey> keySupplier;
  private final SigningStrategy signingStrategy;
  private final String keyId;

  public RequestSignerImpl(
      KeySupplier<RSAPrivateKey> keySupplier, SigningStrategy signingStrategy, String keyId) {
    this.keySupplier = Objects.requireNonNull(keySupplier, "keySupplier");
    this.signingStrategy = Objects.requireNonNull(signingStrategy, "signingStrategy");
    this.keyId = Objects.requireNonNull(keyId, "keyId");
  }

  /**
   * Signs the request. The headers passed in and the body are not signed; the returned map holds
   * the headers to add: "date", "host" and "authorization".
   */
  @Override
  public Map<String, String> signRequest(
      URI uri, String httpMethod, Map<String, List<String>> headers, Object body) {
    String date = HttpDateUtils.format(new Date());
    String host = uri.getHost();
    String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
    String requestTarget = httpMethod.toLowerCase(Locale.ROOT) + " " + path
        + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");

    // Lines are joined with \n and have no trailing newline; any change to spacing or order
    // changes the signature.
    String signingString = "date: " + date + "\n"
        + "(request-target): " + requestTarget + "\n"
        + "host: " + host;

    Map<String, String> signedHeaders = new LinkedHashMap<>();
    signedHeaders.put("date", date);
    signedHeaders.put("host", host);
    signedHeaders.put("authorization", String.format(
        "Signature version=\"1\",keyId=\"%s\",algorithm=\"rsa-sha256\",headers=\"%s\",signature=\"%s\"",
        keyId, SIGNED_HEADERS, sign(signingString)));
    return signedHeaders;
  }

  private String sign(String signingString) {
    try {
      // A new Signature instance per call, since a Signature object keeps state between initSign,
      // update and sign.
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(keySupplier.getKey());
      signature.update(signingString.getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(signature.sign());
    } catch (GeneralSecurityException e) {
      // Checked crypto failures, such as a key the provider rejects, surface as an unchecked
      // exception from signRequest.
      throw new IllegalStateException("Could not sign the request: " + e.getMessage(), e);
    }
  }
}
