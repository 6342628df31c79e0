/*
 * Reads a secret from an Oracle Cloud Infrastructure vault over signed REST calls, and checks that
 * the vault's secrets can be listed. getSecret first lists the active secrets of the configured
 * compartment and vault and picks the first whose name matches exactly. It then fetches that
 * secret's bundle, optionally for a given stage or version, and decodes its Base64 content. Both
 * requests follow the same path: build the URI, sign it with the source's RSA key to get headers,
 * and GET it through RestClient. An error body becomes "{code} message" or the flattened raw body,
 * and a success body is deserialized from JSON with the inherited serializer.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;
import com.oracle.bmc.HttpUtils;
import com.oracle.bmc.Realm;
import com.oracle.bmc.Region;
import com.oracle.bmc.models.Base64SecretBundleContentDetails;
import com.oracle.bmc.models.ErrorCodeAndMessage;
import com.oracle.bmc.models.SecretBundle;
import com.oracle.bmc.models.SecretSummary;
import com.oracle.bmc.signing.KeySupplier;
import com.oracle.bmc.signing.PEMFileRSAPrivateKeySupplier;
import com.oracle.bmc.signing.RequestSigner;
import com.oracle.bmc.signing.RequestSignerImpl;
import com.oracle.bmc.signing.SigningStrategy;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.OcvSource;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.Translator;
import io.raldavio.smb.sources.OcvSourceClient;
import io.raldavio.smb.sources.base.BaseSourceClient;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered as the Bamboo component "ocvSourceClient"; all per-request data comes from the
 * OcvSource argument.
 */
@BambooComponent("ocvSourceClient")
public class OcvSourceClientImpl extends BaseSourceClient implements OcvSourceClient {
    private static final Logger logger = Logger.getLogger(OcvSourceClientImpl.class);
    /**
     * Service host prefixes and API version path segments for the vault endpoint that lists
     * secrets and the endpoint that returns bundles. They fill the first and last slots of
     * OCI_ROOT_URL.
     */
    private static final String VAULTS_SERVICE = "vaults";
    private static final String VAULTS_VERSION = "20180608";
    private static final String SECRETS_SERVICE = "secrets.vaults";
    private static final String SECRETS_VERSION = "20190301";
    /**
     * Filled in order with the service, the region id, the realm's second-level domain and the
     * version.
     */
    private static final String OCI_ROOT_URL = "https://%s.%s.oci.%s/%s";

    private final RestClient restClient;
    private final Translator translator;

    @Autowired
    public OcvSourceClientImpl(
            @NotNull final RestClient restClient,
            @NotNull final Serializer serializer,
            @NotNull final Translator translator) {
        super(serializer);
        this.restClient = restClient;
        this.translator = translator;
    }

    /**
     * Failures from listing or fetching are passed through unchanged. Only a missing name and an
     * undecodable bundle produce translated messages.
     */
    @Override
    public SourceResponse<SecretValue> getSecret(
            OcvSource source,
            String secretPath,
            final String secretName,
            String secretDiscriminator
            ) {
        SourceResponse<List<SecretSummary>> secretsResponse = listSecrets(source);
        if(!secretsResponse.isSuccess()) {
            return SourceResponse.failure(secretsResponse.getError());
        }

        List<SecretSummary> secrets = secretsResponse.getData();
        String secretId = null;
        // The name match is exact and case-sensitive, and the first match wins. Only secrets
        // returned by the single list call, at most the limit set in getListSecretsUri, are
        // searched.
        for(SecretSummary secretSummary : secrets) {
            if(secretSummary.secretName.equals(secretName)) {
                secretId = secretSummary.id;
                break;
            }
        }

        if (secretId == null) {
            return SourceResponse.failure(translator.get("error.secret_not_found", secretName));
        }

        SourceResponse<SecretBundle> secretBundleResponse = getSecretBundle(source, secretId, secretDiscriminator);
        if(!secretBundleResponse.isSuccess()) {
            return SourceResponse.failure(secretBundleResponse.getError());
        }
        SecretBundle secretBundle = secretBundleResponse.getData();

        final String secret;
        try {
            // The content is expected to be Base64 details. Another content type fails the cast,
            // and that, like a decoding error, yields secret_not_decodable.
            Base64SecretBundleContentDetails secretBundleContentDetails = (Base64SecretBundleContentDetails) secretBundle.secretBundleContent;
            String base64Secret = secretBundleContentDetails.content;
            secret = Utils.fromBase64(base64Secret);
        } catch(Exception ex) {
            return SourceResponse.failure(translator.get("error.secret_not_decodable", secretName));
        }
        return SourceResponse.success(new SecretValue(secret));
    }

    /**
     * Healthy when the list-secrets call succeeds, so the credentials, region, compartment and
     * vault ids are all exercised. The error from listSecrets becomes the unhealthy reason.
     */
    @Override
    public ConnectionHealth getConnectionHealth(OcvSource source) {
        SourceResponse<List<SecretSummary>> secretsResponse = listSecrets(source);
        if(!secretsResponse.isSuccess()) {
            return new ConnectionHealth(false, secretsResponse.getError());
        }

        return new ConnectionHealth(true, null);
    }

    /**
     * Signing happens just before the request, so the headers always match this exact URI.
     */
    private SourceResponse<List<SecretSummary>> listSecrets(OcvSource source) {
        URI listSecretsUri = getListSecretsUri(source);

        Map<String, String> headers = getAuthHeaders(listSecretsUri, source);
        RestResponse listSecretsResponse = restClient.get(listSecretsUri.toString(), null, headers);
        String content = listSecretsResponse.getContent();
        if(!listSecretsResponse.isSuccess()) {
            // When the error body does not parse into an ErrorCodeAndMessage, the raw body is
            // reported on one line. Otherwise the message is built from code and message, e.g.
            // code "NotAuthorizedOrNotFound" gives "{NotAuthorizedOrNotFound} <message>".
            ErrorCodeAndMessage listResponseError = tryParseError(content, ErrorCodeAndMessage.class);
            if(listResponseError == null) {
                return SourceResponse.failure(Utils.toSingleLine(content));
            }

            String message = String.format(
                    "{%s} %s",
                    listResponseError.code,
                    Utils.toSingleLine(listResponseError.message));
            return SourceResponse.failure(message);
        }

        List<SecretSummary> secrets;
        // A TypeToken is needed because the target is a generic List; a plain class literal would
        // lose the element type.
        Type type = new TypeToken<List<SecretSummary>>() {}.getType();
        try {
            secrets = serializer.deserialize(content, type);
        } catch (SerializationException ex) {
            return SourceResponse.failure(ex.getMessage());
        }

        return SourceResponse.success(secrets);
    }

    /**
     * Uses the same request and error handling as listSecrets, but the body is a single
     * SecretBundle.
     */
    private SourceResponse<SecretBundle> getSecretBundle(
            OcvSource source,
            String secretId,
            String secretDiscriminator) {
        URI getSecretBundleUri = getSecretBundleUri(source, secretId, secretDiscriminator);
        Map<String, String> headers = getAuthHeaders(getSecretBundleUri, source);
        RestResponse getSecretBundleResponse = restClient.get(
                getSecretBundleUri.toString(),
                null,
                headers);
        String content = getSecretBundleResponse.getContent();
        if(!getSecretBundleResponse.isSuccess()) {
            ErrorCodeAndMessage getSecretBundleResponseError = tryParseError(content, ErrorCodeAndMessage.class);
            if(getSecretBundleResponseError == null) {
                return SourceResponse.failure(Utils.toSingleLine(content));
            }

            String message = String.format(
                    "{%s} %s",
                    getSecretBundleResponseError.code,
                    Utils.toSingleLine(getSecretBundleResponseError.message));
            return SourceResponse.failure(message);
        }

        SecretBundle secretBundle;
        try {
            secretBundle = serializer.deserialize(content, SecretBundle.class);
        } catch (SerializationException ex) {
            return SourceResponse.failure(ex.getMessage());
        }
        return SourceResponse.success(secretBundle);
    }

    /**
     * Builds the signing key id as tenancy/user/fingerprint, e.g. "t1/u1/aa:bb" for those three
     * values.
     */
    private String getKeyId(OcvSource source) {
        return String.format(
                "%s/%s/%s",
                source.tenancyId,
                source.userId,
                source.privateKeyFingerprint);
    }

    private URI getListSecretsUri(OcvSource source) {
        String vaultsRootUrl = getRootUrl(source, VAULTS_SERVICE, VAULTS_VERSION);
        // Only ACTIVE secrets are listed, up to 1000 in one page; the compartment and vault ids
        // are query-encoded.
        String vaultsListSecretsUrl = String.format(
                "%s/secrets?compartmentId=%s&limit=1000&vaultId=%s&lifecycleState=ACTIVE",
                vaultsRootUrl,
                HttpUtils.attemptEncodeQueryParam(source.compartmentId),
                HttpUtils.attemptEncodeQueryParam(source.vaultId));
        return URI.create(vaultsListSecretsUrl);
    }

    /**
     * The secret id is encoded as a path segment. With no discriminator the bundle URL has no
     * query. A stage name becomes an upper-cased stage parameter, and anything else is passed as
     * versionNumber. For example, "7" gives ".../secretbundles/{id}?versionNumber=7", because no
     * enum constant name can start with a digit.
     */
    private URI getSecretBundleUri(OcvSource source, String secretId, String secretDiscriminator) {
        String secretsRootUrl = getRootUrl(source, SECRETS_SERVICE, SECRETS_VERSION);
        String vaultsGetSecretBundleUrl = String.format(
                "%s/secretbundles/%s",
            secretsRootUrl,
            HttpUtils.encodePathSegment(secretId));
        if(!Strings.isNullOrEmpty(secretDiscriminator)) {
            if(isSecretStageName(secretDiscriminator)) {
                vaultsGetSecretBundleUrl = String.format(
                        "%s?stage=%s",
                        vaultsGetSecretBundleUrl,
                        secretDiscriminator.toUpperCase());
            } else {
                vaultsGetSecretBundleUrl = String.format(
                        "%s?versionNumber=%s",
                        vaultsGetSecretBundleUrl,
                        secretDiscriminator);
            }
        }

        return URI.create(vaultsGetSecretBundleUrl);
    }

    private String getRootUrl(OcvSource source, String service, String version) {
        Region region = Region.fromRegionId(source.regionId);
        Realm realm = region.getRealm();

        return String.format(
                OCI_ROOT_URL,
                service,
                region.getRegionId(),
                realm.getSecondLevelDomain(),
                version);
    }

    /**
     * Produces signature headers for a GET of exactly this URI with no body. The header map starts
     * empty, and a new key supplier and signer are built on every call from the source's PEM text.
     */
    private Map<String, String> getAuthHeaders(URI uri, OcvSource source) {
        Map<String, List<String>> headers = new HashMap<>();

        String keyId = getKeyId(source);
        ByteArrayInputStream privateKeyStream = new ByteArrayInputStream(
                source.privateKey.getBytes(StandardCharsets.UTF_8));
        // An absent password is passed as a null passphrase, for an unencrypted key.
        char[] passphraseCharacters = source.privateKeyPassword != null
                ? source.privateKeyPassword.toCharArray()
                : null;
        KeySupplier<RSAPrivateKey> keySupplier = new PEMFileRSAPrivateKeySupplier(
                privateKeyStream,
                passphraseCharacters);
        // EXCLUDE_BODY matches these requests, which have no body.
        RequestSigner requestSigner = new RequestSignerImpl(
                keySupplier,
                SigningStrategy.EXCLUDE_BODY,
                keyId);
        return requestSigner.signRequest(uri, "GET", headers, null);
    }

    /**
     * Compares the input, ignoring case, with every SecretBundle.Stages constant name. Once this
     * returns true, getSecretBundleUri upper-cases the discriminator.
     */
    private boolean isSecretStageName(final String input) {
        for(SecretBundle.Stages stage : SecretBundle.Stages.values()) {
            final String stageName = stage.name();
            if(input.equalsIgnoreCase(stageName)) {
                return true;
            }
        }

        return false;
    }
}
