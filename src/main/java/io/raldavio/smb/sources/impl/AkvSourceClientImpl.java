/*
 * Fetches secrets from Azure Key Vault over REST. Each secret request first obtains an OAuth token
 * from the tenant's login endpoint using the client-credentials grant, then reads the secret by
 * name and optional version, sending that token as a Bearer header. A failure at either step
 * becomes a SourceResponse failure: the service's parsed error code and text when the body parses,
 * otherwise the raw body flattened to one line. The health check reuses the token step and then
 * only checks that the vault host is reachable.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.common.base.Strings;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.AkvSource;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.models.external.azure.AzureSecretBundle;
import io.raldavio.smb.models.external.azure.AzureToken;
import io.raldavio.smb.models.external.azure.AzureTokenError;
import io.raldavio.smb.models.external.azure.AzureVaultError;
import io.raldavio.smb.models.external.azure.AzureVaultErrorWrapper;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.sources.AkvSourceClient;
import io.raldavio.smb.sources.base.BaseSourceClient;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered as the bean named akvSourceClient; RestClient and Serializer are injected through the
 * constructor.
 */
@BambooComponent("akvSourceClient")
public class AkvSourceClientImpl extends BaseSourceClient implements AkvSourceClient {
    private static final Logger logger = Logger.getLogger(AkvSourceClientImpl.class);

    private final RestClient restClient;

    @Autowired
    public AkvSourceClientImpl(RestClient restClient, Serializer serializer) {
        super(serializer);
        this.restClient = restClient;
    }

    @Override
    public SourceResponse<SecretValue> getSecret(AkvSource source, String secretPath, String secretName, String secretDiscriminator) {

        // A new token is requested on every call, since no token is kept in a field between calls.
        SourceResponse<AzureToken> tokenResponse = getToken(source.tenantId, source.clientId, source.clientSecret);
        if (!tokenResponse.isSuccess()) return SourceResponse.failure(tokenResponse.getError());

        AzureToken token = tokenResponse.getData();
        // secretDiscriminator is used as the secret version; secretPath plays no part for this
        // source.
        SourceResponse<AzureSecretBundle> bundleResponse = getSecret(source.vault, secretName, secretDiscriminator, token);
        if (!bundleResponse.isSuccess()) return SourceResponse.failure(bundleResponse.getError());

        AzureSecretBundle bundle = bundleResponse.getData();
        // Only the bundle's value field is passed back to the caller.
        return SourceResponse.success(new SecretValue(bundle.value));
    }

    @Override
    public ConnectionHealth getConnectionHealth(AkvSource source) {
        return getConnectionHealth(source.tenantId, source.vault, source.clientId, source.clientSecret);
    }

    public SourceResponse<AzureToken> getToken(String tenantId, String clientId, String clientSecret) {
        String url = String.format("https://login.microsoftonline.com/%s/oauth2/token", tenantId);

        HashMap<String, String> fields = new HashMap<>();
        fields.put("grant_type", "client_credentials");
        fields.put("client_id", clientId);
        fields.put("client_secret", clientSecret);
        // The resource field scopes the token to Key Vault, so it can be used against any vault
        // host in the request that follows.
        fields.put("resource", "https://vault.azure.net");

        // ok, let's start a new request
        RestResponse tokenResponse = restClient.postFormUrlEncoded(url, fields, null);
        String content = tokenResponse.getContent();
        // An unparseable error body is returned flattened to one line; a parsed one yields a
        // message shaped as {error} description.
        if (!tokenResponse.isSuccess()) {
            AzureTokenError tokenError = tryParseError(content, AzureTokenError.class);
            if (tokenError == null)
                return SourceResponse.failure(Utils.toSingleLine(content));

            String message = String.format("{%s} %s", tokenError.error, Utils.toSingleLine(tokenError.errorDescription));
            return SourceResponse.failure(message);
        }

        AzureToken token;
        // A success body that does not deserialize into AzureToken still becomes a failure
        // carrying the serializer's message.
        try {
            token = this.serializer.deserialize(content, AzureToken.class);
        } catch (SerializationException ex) {
            return SourceResponse.failure(ex.getMessage());
        }

        return SourceResponse.success(token);
    }

    /**
     * A null or empty version reads the current secret at /secrets/{name}; otherwise
     * /secrets/{name}/{version} is read. Both forms pin the API version in the query string.
     */
    public SourceResponse<AzureSecretBundle> getSecret(String vault, String secret, String version, AzureToken token) {
        String url;
        if (Strings.isNullOrEmpty(version)) {
            url = String.format("https://%s.vault.azure.net/secrets/%s?api-version=2016-10-01", vault, secret);
        } else {
            url = String.format("https://%s.vault.azure.net/secrets/%s/%s?api-version=2016-10-01", vault, secret, version);
        }

        String tokenHeader = String.format("Bearer %s", token.accessToken);
        RestResponse secretResponse = restClient.get(url, tokenHeader);
        String content = secretResponse.getContent();

        if (!secretResponse.isSuccess()) {

            // Vault errors arrive wrapped in an outer error object; its code and single-line
            // message form the failure text as {code} message.
            AzureVaultErrorWrapper vaultErrorWrapper = tryParseError(content, AzureVaultErrorWrapper.class);
            if (vaultErrorWrapper == null) return SourceResponse.failure(Utils.toSingleLine(content));

            AzureVaultError vaultError = vaultErrorWrapper.error;
            String message = String.format("{%s} %s", vaultError.code, Utils.toSingleLine(vaultError.message));
            return SourceResponse.failure(message);
        }

        AzureSecretBundle secretBundle;
        try {
            secretBundle = this.serializer.deserialize(content, AzureSecretBundle.class);
        } catch (SerializationException ex) {
            return SourceResponse.failure(ex.getMessage());
        }

        return SourceResponse.success(secretBundle);
    }

    /**
     * Healthy only when a token can be obtained and the vault host answers; a token failure
     * reports the token error and an unanswering host reports Unreachable. No secret is read.
     */
    private ConnectionHealth getConnectionHealth(String tenantId, String vault, String clientId, String clientSecret) {
        SourceResponse<AzureToken> tokenResponse = getToken(tenantId, clientId, clientSecret);
        if (!tokenResponse.isSuccess()) {
            return new ConnectionHealth(false, tokenResponse.getError());
        }

        // just check if we can reach the server.
        String url = String.format("https://%s.vault.azure.net", vault);
        boolean isReachable = restClient.isReachable(url);
        if (!isReachable) {
            // we can not reach the connection.
            return new ConnectionHealth(false, "Unreachable");
        }

        return new ConnectionHealth(true, null);
    }
}
