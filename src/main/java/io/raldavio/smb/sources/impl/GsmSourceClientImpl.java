/*
 * Reads secrets from Google Secret Manager with a service account key stored on the source.
 * getToken turns the key JSON into a fresh OAuth access token, and getSecret sends it as a bearer
 * token to fetch one secret version and decodes the payload. getConnectionHealth checks the key
 * first and then the fixed API host. Failures come back inside a SourceResponse or
 * ConnectionHealth carrying a single-line message.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.common.base.Strings;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.GsmSource;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.models.external.google.GcpError;
import io.raldavio.smb.models.external.google.GcpErrorWrapper;
import io.raldavio.smb.models.external.google.GcpSecretData;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.Translator;
import io.raldavio.smb.sources.GsmSourceClient;
import io.raldavio.smb.sources.base.BaseSourceClient;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("gsmSourceClient")
public class GsmSourceClientImpl extends BaseSourceClient implements GsmSourceClient {

    private static final Logger logger = Logger.getLogger(GsmSourceClientImpl.class);
    private static final String ROOT_URL = "https://secretmanager.googleapis.com";
    private static final String SCOPE = "https://www.googleapis.com/auth/cloud-platform";
    private static final String LATEST_VERSION = "latest";

    private final RestClient restClient;
    private final Translator translator;


    @Autowired
    public GsmSourceClientImpl(@NotNull RestClient restClient, @NotNull Serializer serializer, @NotNull Translator translator) {
        super(serializer);

        this.restClient = restClient;
        this.translator = translator;
    }


    @Override
    public SourceResponse<SecretValue> getSecret(GsmSource source, String secretPath, String secretName, String secretDiscriminator) {

        SourceResponse<String> tokenResponse = getToken(source.credentials);

        if (!tokenResponse.isSuccess()) {
            return SourceResponse.failure(tokenResponse.getError());
        }

        // An empty discriminator reads the newest version: project "p1" and secret "db" give
        // .../projects/p1/secrets/db/versions/latest:access.
        String version = Strings.isNullOrEmpty(secretDiscriminator) ? LATEST_VERSION : secretDiscriminator;
        String url = String.format("%s/v1/projects/%s/secrets/%s/versions/%s:access", ROOT_URL, source.projectId, secretName, version);

        RestResponse secretResponse = restClient.get(url, "Bearer " + tokenResponse.getData());
        String content = secretResponse.getContent();

        if (!secretResponse.isSuccess()) {
            // A JSON error body becomes "{status} message"; any other body is returned as one line
            // of text.
            GcpErrorWrapper errorWrapper = tryParseError(content, GcpErrorWrapper.class);

            if (errorWrapper == null || errorWrapper.error == null) {
                return SourceResponse.failure(Utils.toSingleLine(content));
            }

            GcpError error = errorWrapper.error;
            String message = String.format("{%s} %s", error.status, Utils.toSingleLine(error.message));
            return SourceResponse.failure(message);
        }

        GcpSecretData secretData;

        try {
            secretData = serializer.deserialize(content, GcpSecretData.class);
        } catch (SerializationException ex) {
            logger.error(ex.getMessage());
            return SourceResponse.failure(translator.get("error.unexpected_response"));
        }

        // A successful reply that lacks payload data at any level counts as unexpected, not as an
        // empty secret.
        if (secretData == null || secretData.payload == null || secretData.payload.data == null) {
            return SourceResponse.failure(translator.get("error.unexpected_response"));
        }

        // The payload arrives base64-encoded and is decoded to text before it is returned.
        return SourceResponse.success(new SecretValue(Utils.fromBase64(secretData.payload.data)));
    }


    @Override
    public ConnectionHealth getConnectionHealth(GsmSource source) {

        SourceResponse<String> tokenResponse = getToken(source.credentials);

        // Getting the token already needs a network round trip to the key's token endpoint. The
        // API host is then checked separately.
        if (!tokenResponse.isSuccess()) {
            return new ConnectionHealth(false, tokenResponse.getError());
        }

        boolean isReachable = restClient.isReachable(ROOT_URL);

        if (!isReachable) {
            return new ConnectionHealth(false, translator.get("error.unreachable"));
        }

        return new ConnectionHealth(true, null);
    }


    /**
     * Gets an access token for the service account key: a signed JWT posted to the key's own token_uri
     */
    private SourceResponse<String> getToken(String credentials) {

        // nullToEmpty lets a missing key fail inside the credential parser, where the catch turns
        // it into a message, instead of failing on getBytes.
        try (InputStream stream = new ByteArrayInputStream(Strings.nullToEmpty(credentials).getBytes(StandardCharsets.UTF_8))) {
            // Service account credentials need a scope before they can be exchanged for an access
            // token.
            GoogleCredentials scoped = ServiceAccountCredentials.fromStream(stream).createScoped(SCOPE);
            // refreshAccessToken performs the exchange on every call; no token is cached.
            return SourceResponse.success(scoped.refreshAccessToken().getTokenValue());
        } catch (Exception ex) {
            logger.error("Could not get a GCP access token", ex);
            // Some exceptions carry no message, so the simple class name is reported instead.
            String message = Strings.isNullOrEmpty(ex.getMessage()) ? ex.getClass().getSimpleName() : ex.getMessage();
            return SourceResponse.failure(Utils.toSingleLine(message));
        }
    }
}
