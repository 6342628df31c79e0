/*
 * Reads secret variables from the server configured in a CacSource and checks whether that server
 * can be used. Each call first runs authenticate, which posts the source's API key for its login
 * and keeps the returned token. getSecret then sends that token as the header of one GET and
 * returns the body unchanged. Failures from login or the secret read go through handleError, which
 * turns the reply into one single-line message.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.common.base.Strings;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.CacSource;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.models.external.cyberark.ConjurError;
import io.raldavio.smb.models.external.cyberark.ConjurErrorWrapper;
import io.raldavio.smb.models.external.cyberark.ConjurToken;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.Translator;
import io.raldavio.smb.sources.CacSourceClient;
import io.raldavio.smb.sources.base.BaseSourceClient;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("cacSourceClient")
public class CacSourceClientImpl extends BaseSourceClient implements CacSourceClient {

    private static final Logger logger = Logger.getLogger(CacSourceClientImpl.class);

    private final RestClient restClient;
    private final Translator translator;


    @Autowired
    public CacSourceClientImpl(@NotNull RestClient restClient, @NotNull Serializer serializer, @NotNull Translator translator) {
        super(serializer);

        this.restClient = restClient;
        this.translator = translator;
    }


    @Override
    public SourceResponse<SecretValue> getSecret(CacSource source, String secretPath, String secretName, String secretDiscriminator) {

        // A new token is requested on every call; nothing is kept between secrets.
        SourceResponse<ConjurToken> tokenResponse = authenticate(source);

        if (!tokenResponse.isSuccess()) {
            return SourceResponse.failure(tokenResponse.getError());
        }

        // The source's base path, the reference path and the name form one variable id, which is
        // URL-encoded before it goes into the path.
        String variableId = Utils.joinPaths(source.secretPath, secretPath, secretName);
        String url = String.format("%s/secrets/%s/variable/%s", Utils.sanitizeUrl(source.rootUrl), source.account, Utils.urlEncode(variableId));

        if (!Strings.isNullOrEmpty(secretDiscriminator)) {
            // The discriminator selects a version of the variable; an empty one leaves the query
            // off, so no version is requested.
            url = String.format("%s?version=%s", url, secretDiscriminator);
        }

        RestResponse secretResponse = restClient.get(url, tokenResponse.getData().toHeader());

        if (!secretResponse.isSuccess()) {
            return handleError(secretResponse);
        }

        // the body is the secret value as is
        return SourceResponse.success(new SecretValue(secretResponse.getContent()));
    }


    @Override
    public ConnectionHealth getConnectionHealth(CacSource source) {

        // verify url is reachable
        boolean isReachable = restClient.isReachable(Utils.sanitizeUrl(source.rootUrl));

        // Reachability is checked first, so an unreachable host gets its own message instead of a
        // login error.
        if (!isReachable) {
            return new ConnectionHealth(false, translator.get("error.unreachable"));
        }

        SourceResponse<ConjurToken> tokenResponse = authenticate(source);

        if (!tokenResponse.isSuccess()) {
            return new ConnectionHealth(false, tokenResponse.getError());
        }

        return new ConnectionHealth(true, null);
    }


    /**
     * Exchanges the login's API key for an access token; the raw token JSON is what later calls send
     */
    private SourceResponse<ConjurToken> authenticate(CacSource source) {

        // URLEncoder does form encoding and turns spaces into '+', so those are rewritten to %20
        // for a path segment: "host/my app" becomes "host%2Fmy%20app".
        String url = String.format("%s/authn/%s/%s/authenticate", Utils.sanitizeUrl(source.rootUrl), source.account, URLEncoder.encode(source.login, StandardCharsets.UTF_8).replace("+", "%20"));

        // The API key itself is the plain-text request body.
        RestResponse tokenResponse = restClient.postText(url, source.apiKey, null);

        if (!tokenResponse.isSuccess()) {
            return handleError(tokenResponse);
        }

        String raw = tokenResponse.getContent();
        ConjurToken.Body body;

        try {
            // Parsing checks that the reply has the expected token shape. A parse failure is
            // logged and reported as an unexpected response.
            body = serializer.deserialize(raw, ConjurToken.Body.class);
        } catch (SerializationException ex) {
            logger.error(ex.getMessage());
            return SourceResponse.failure(translator.get("error.unexpected_response"));
        }

        // Empty content can deserialize to null rather than throw, so that case is caught here as
        // well.
        if (body == null) {
            return SourceResponse.failure(translator.get("error.unexpected_response"));
        }

        return SourceResponse.success(new ConjurToken(raw, body));
    }


    /**
     * Conjur answers errors as {"error":{"code":...,"message":...}}, or with an empty body (e.g. 401)
     */
    private <T> SourceResponse<T> handleError(RestResponse response) {

        String content = response.getContent();
        ConjurErrorWrapper errorWrapper = tryParseError(content, ConjurErrorWrapper.class);

        // A structured error gives "{code} message". Otherwise the body text is used, then the
        // bare status code, in that order.
        if (errorWrapper != null && errorWrapper.error != null) {
            ConjurError error = errorWrapper.error;
            String message = String.format("{%s} %s", error.code, Utils.toSingleLine(error.message));
            return SourceResponse.failure(message);
        }

        if (!Strings.isNullOrEmpty(content)) {
            return SourceResponse.failure(Utils.toSingleLine(content));
        }

        // With neither error JSON nor a body, for example a 401 with no content, the message is
        // "{401}" followed by the translated hint. A zero status gets the hint alone.
        if (response.getStatusCode() != 0) {
            String message = String.format("{%s} %s", response.getStatusCode(), translator.get("error.verify_configuration"));
            return SourceResponse.failure(message);
        }

        return SourceResponse.failure(translator.get("error.verify_configuration"));
    }
}
