/*
 * Reads secrets from a key/value engine on the server configured in an HcvSource. Each getSecret
 * and health check first logs in with the source's role id and secret id. The returned client
 * token, plus an optional namespace header, authorizes one read, which uses the version 1 or
 * version 2 layout depending on the engine type. The path selects a stored entry and the secret
 * name selects one key of its data map. Error replies go through handleError and bodies through
 * handleSuccess, so each failure ends as one message.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.HcvSource;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.models.external.hashicorp.HashiEngineType;
import io.raldavio.smb.models.external.hashicorp.HashiError;
import io.raldavio.smb.models.external.hashicorp.HashiLoginRequest;
import io.raldavio.smb.models.external.hashicorp.HashiResponse;
import io.raldavio.smb.models.external.hashicorp.HashiSecretData;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.Translator;
import io.raldavio.smb.sources.HcvSourceClient;
import io.raldavio.smb.sources.base.BaseSourceClient;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("hcvSourceClient")
public class HcvSourceClientImpl extends BaseSourceClient implements HcvSourceClient {

    private static final Logger logger = Logger.getLogger(HcvSourceClientImpl.class);
    /**
     * Used as the login mount when the source leaves authPath empty, giving
     * <root>/v1/auth/approle/login.
     */
    private static final String DEFAULT_AUTH_PATH = "approle";

    private final RestClient restClient;
    private final Translator translator;


    @Autowired
    public HcvSourceClientImpl(@NotNull RestClient restClient, @NotNull Serializer serializer, @NotNull Translator translator) {
        super(serializer);

        this.restClient = restClient;
        this.translator = translator;
    }


    @Override
    public SourceResponse<SecretValue> getSecret(HcvSource source, String secretPath, String secretName, String secretDiscriminator) {

        // A fresh login runs for every secret; the client token is not reused across calls.
        SourceResponse<String> tokenResponse = login(source);

        if (!tokenResponse.isSuccess()) {
            return SourceResponse.failure(tokenResponse.getError());
        }

        // getHeaders returns a new map each time, so adding the token here changes only this
        // request's headers.
        Map<String, String> headers = getHeaders(source);
        headers.put("X-Vault-Token", tokenResponse.getData());

        // The secret name is not part of the path. With path "app/db" and name "password", the
        // entry app/db is read and its "password" key is returned.
        String fullSecretPath = Utils.joinPaths(source.secretPath, secretPath);

        // The discriminator reaches only the version 2 read, where it becomes the version query;
        // version 1 ignores it.
        SourceResponse<Map<String, String>> dataResponse = isKvV1(source.engineType)
                ? readKvV1(source, fullSecretPath, secretName, headers)
                : readKvV2(source, fullSecretPath, secretName, secretDiscriminator, headers);

        if (!dataResponse.isSuccess()) {
            return SourceResponse.failure(dataResponse.getError());
        }

        Map<String, String> data = dataResponse.getData();

        // A null map (version 1 with no data, or version 2 without inner data) and a missing key
        // both report the secret as not found.
        if (data == null || !data.containsKey(secretName)) {
            return SourceResponse.failure(translator.get("error.secret_not_found", secretName));
        }

        return SourceResponse.success(new SecretValue(data.get(secretName)));
    }


    @Override
    public ConnectionHealth getConnectionHealth(HcvSource source) {

        // verify url is reachable
        boolean isReachable = restClient.isReachable(Utils.sanitizeUrl(source.rootUrl));

        if (!isReachable) {
            return new ConnectionHealth(false, translator.get("error.unreachable"));
        }

        SourceResponse<String> tokenResponse = login(source);

        if (!tokenResponse.isSuccess()) {
            return new ConnectionHealth(false, tokenResponse.getError());
        }

        return new ConnectionHealth(true, null);
    }


    /**
     * Logs in with AppRole and returns the client token
     */
    private SourceResponse<String> login(HcvSource source) {

        String authPath = Strings.isNullOrEmpty(source.authPath) ? DEFAULT_AUTH_PATH : source.authPath;
        String url = String.format("%s/v1/auth/%s/login", Utils.sanitizeUrl(source.rootUrl), authPath);

        String body;
        try {
            // A serialization failure is returned with its own message instead of logging in with
            // a malformed body.
            body = serializer.serialize(new HashiLoginRequest(source.roleId, source.secretId));
        } catch (SerializationException ex) {
            return SourceResponse.failure(ex.getMessage());
        }

        RestResponse loginResponse = restClient.postJson(url, body, null, getHeaders(source));

        if (!loginResponse.isSuccess()) {
            // A null secret name keeps a 404 here from being reported as a missing secret.
            return handleError(loginResponse, null);
        }

        // Only the auth block is read, so the data part is left untyped.
        Type type = new TypeToken<HashiResponse<Object>>() {}.getType();
        SourceResponse<HashiResponse<Object>> response = handleSuccess(loginResponse.getContent(), type);

        if (!response.isSuccess()) {
            return SourceResponse.failure(response.getError());
        }

        HashiResponse<Object> login = response.getData();

        // A reply without a non-empty client token is treated as unexpected even when the status
        // was successful.
        if (login == null || login.auth == null || Strings.isNullOrEmpty(login.auth.clientToken)) {
            return SourceResponse.failure(translator.get("error.unexpected_response"));
        }

        return SourceResponse.success(login.auth.clientToken);
    }


    private SourceResponse<Map<String, String>> readKvV2(HcvSource source, String path, String secretName, String version, Map<String, String> headers) {

        // Version 2 puts "data" between the mount and the path: mount "secret", path "app/db" and
        // version 3 give /v1/secret/data/app/db?version=3.
        String url = String.format("%s/v1/%s/data/%s", Utils.sanitizeUrl(source.rootUrl), source.enginePath, path);

        if (!Strings.isNullOrEmpty(version)) {
            url = String.format("%s?version=%s", url, version);
        }

        RestResponse secretResponse = restClient.get(url, null, headers);

        if (!secretResponse.isSuccess()) {
            return handleError(secretResponse, secretName);
        }

        Type type = new TypeToken<HashiResponse<HashiSecretData>>() {}.getType();
        SourceResponse<HashiResponse<HashiSecretData>> response = handleSuccess(secretResponse.getContent(), type);

        if (!response.isSuccess()) {
            return SourceResponse.failure(response.getError());
        }

        HashiResponse<HashiSecretData> secret = response.getData();

        // a deleted or destroyed version has no data
        if (secret == null || secret.data == null) {
            return SourceResponse.failure(translator.get("error.secret_not_found", secretName));
        }

        // The reply nests twice: the outer data holds the version's record, whose own data map
        // holds the keys.
        return SourceResponse.success(secret.data.data);
    }


    private SourceResponse<Map<String, String>> readKvV1(HcvSource source, String path, String secretName, Map<String, String> headers) {

        // Version 1 reads the path directly under the mount, for example /v1/secret/app/db, and
        // has no versions.
        String url = String.format("%s/v1/%s/%s", Utils.sanitizeUrl(source.rootUrl), source.enginePath, path);

        RestResponse secretResponse = restClient.get(url, null, headers);

        if (!secretResponse.isSuccess()) {
            return handleError(secretResponse, secretName);
        }

        Type type = new TypeToken<HashiResponse<Map<String, String>>>() {}.getType();
        SourceResponse<HashiResponse<Map<String, String>>> response = handleSuccess(secretResponse.getContent(), type);

        if (!response.isSuccess()) {
            return SourceResponse.failure(response.getError());
        }

        HashiResponse<Map<String, String>> secret = response.getData();

        // The data map may be null here, and getSecret then reports the secret as not found.
        return SourceResponse.success(secret == null ? null : secret.data);
    }


    /**
     * Vault answers errors as {"errors":[...]}; a 404 without any error message is a missing secret
     */
    private <T> SourceResponse<T> handleError(RestResponse response, String secretName) {

        String content = response.getContent();
        int statusCode = response.getStatusCode();
        HashiError hashiError = tryParseError(content, HashiError.class);

        String message;
        // Listed errors come first, then a bare 404 on a secret read, then the raw body.
        if (hashiError != null && hashiError.errors != null && hashiError.errors.length > 0) {
            // Errors are joined with ", ", so a 403 listing "permission denied" becomes "{403}
            // permission denied" once the status prefix is added.
            message = Utils.toSingleLine(String.join(", ", hashiError.errors));
        } else if (secretName != null && statusCode == 404) {
            return SourceResponse.failure(translator.get("error.secret_not_found", secretName));
        } else {
            message = Utils.toSingleLine(content);
        }

        if (statusCode != 0) {
            // nullToEmpty and trim keep an empty body from leaving "null" or a trailing space, so
            // a 500 gives "{500}". A zero status leaves the message unprefixed.
            message = String.format("{%s} %s", statusCode, Strings.nullToEmpty(message)).trim();
        }

        return SourceResponse.failure(message);
    }


    private <T> SourceResponse<T> handleSuccess(String content, Type type) {

        T payload;

        try {
            // The type argument carries the generic parameters, so one helper serves login,
            // version 1 and version 2 replies; the caller's T must match that type.
            payload = serializer.deserialize(content, type);
        } catch (SerializationException ex) {
            logger.error(ex.getMessage());
            return SourceResponse.failure(translator.get("error.unexpected_response"));
        }

        // A null payload, for example from an empty body, still counts as success, and callers
        // check for it.
        return SourceResponse.success(payload);
    }


    private Map<String, String> getHeaders(HcvSource source) {

        Map<String, String> headers = new HashMap<>();

        if (!Strings.isNullOrEmpty(source.namespace)) {
            headers.put("X-Vault-Namespace", source.namespace);
        }

        return headers;
    }


    /**
     * Only the exact KV_V1 key selects version 1; null, empty and any unrecognised engine type all
     * fall through to version 2.
     */
    private boolean isKvV1(String engineType) {
        // no engine type means K/V version 2
        return HashiEngineType.KV_V1.getKey().equals(engineType);
    }
}
