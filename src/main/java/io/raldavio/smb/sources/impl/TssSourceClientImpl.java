/*
 * Reads one secret field from a Thycotic Secret Server over its REST API, and checks that the
 * server is reachable and accepts the given credentials. getSecret chains four requests, and each
 * returns early with the failure of the one before: a password-grant token, an optional folder
 * lookup by path, a search for the secret record by name, and a fetch of that secret's fields.
 * Non-success HTTP responses go through handleError and successful bodies through handleSuccess,
 * so server errors and parse errors come back as SourceResponse failures. A fresh token is
 * requested on every getSecret and getConnectionHealth call.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.domain.source.TssSource;
import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.models.external.thycotic.ThycoticApiError;
import io.raldavio.smb.models.external.thycotic.ThycoticFolderRecord;
import io.raldavio.smb.models.external.thycotic.ThycoticPagedResult;
import io.raldavio.smb.models.external.thycotic.ThycoticSecret;
import io.raldavio.smb.models.external.thycotic.ThycoticSecretFieldItem;
import io.raldavio.smb.models.external.thycotic.ThycoticSecretRecord;
import io.raldavio.smb.models.external.thycotic.ThycoticToken;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.Translator;
import io.raldavio.smb.sources.TssSourceClient;
import io.raldavio.smb.sources.base.BaseSourceClient;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("tssSourceClient")
public class TssSourceClientImpl extends BaseSourceClient implements TssSourceClient {

    private static final Logger logger = Logger.getLogger(TssSourceClientImpl.class);
    /**
     * Used as the take parameter of the folder and secret searches, so each search reads only the
     * first 1000 results. A match beyond them is reported as not found.
     */
    public static final int DEFAULT_PAGE_COUNT = 1000;

    private final RestClient restClient;
    private final Translator translator;


    @Autowired
    public TssSourceClientImpl(@NotNull RestClient restClient, @NotNull Serializer serializer, @NotNull Translator translator) {
        // The base class keeps the serializer, and handleSuccess reads it from there.
        super(serializer);

        this.restClient = restClient;
        this.translator = translator;
    }


    @Override
    public SourceResponse<SecretValue> getSecret(TssSource source, String secretPath, String secretName, String secretDiscriminator) {

        SourceResponse<ThycoticToken> tokenResponse = getToken(source.rootUrl, source.username, source.password);

        if (!tokenResponse.isSuccess()) {
            return SourceResponse.failure(tokenResponse.getError());
        }

        ThycoticToken token = tokenResponse.getData();
        // Every later request in this method sends this header; the token is not kept after the
        // method returns.
        String tokenHeader = String.format("Bearer %s", token.accessToken);
        // Combines the source's configured base path with the per-request path. An empty result
        // skips the folder lookup.
        String fullSecretPath = Utils.joinPaths(source.secretPath, secretPath);

        // get folder id
        int folderId = -1;
        if (!Strings.isNullOrEmpty(fullSecretPath)) {
            // if a secret path is provided, find the folder / or fail if it does not exist
            SourceResponse<ThycoticFolderRecord> folderResponse = getFolderRecord(fullSecretPath, source.rootUrl, tokenHeader);

            if (!folderResponse.isSuccess()) {
                return SourceResponse.failure(folderResponse.getError());
            }

            ThycoticFolderRecord folderRecord = folderResponse.getData();
            folderId = folderRecord.id;
        }

        // get secret id
        SourceResponse<ThycoticSecretRecord> secretResponse = getSecretRecord(secretName, folderId, source.rootUrl, tokenHeader);

        if (!secretResponse.isSuccess()) {
            return SourceResponse.failure(secretResponse.getError());
        }

        ThycoticSecretRecord secretRecord = secretResponse.getData();
        int secretId = secretRecord.id;

        // return secret value
        return getSecretValue(secretId, secretDiscriminator, source.rootUrl, tokenHeader);
    }


    @Override
    public ConnectionHealth getConnectionHealth(TssSource source) {

        // verify url is reachable
        boolean isReachable = restClient.isReachable(Utils.sanitizeUrl(source.rootUrl));

        if (!isReachable) {
            return new ConnectionHealth(false, translator.get("error.unreachable"));
        }

        SourceResponse<ThycoticToken> tokenResponse = getToken(source.rootUrl, source.username, source.password);

        if (!tokenResponse.isSuccess()) {
            return new ConnectionHealth(false, tokenResponse.getError());
        }

        return new ConnectionHealth(true, null);
    }

    /**
     * Returns the value of the field whose slug matches the discriminator, or of the single password field
     * if no discriminator is given; fails if no field or several fields match, or if the field is a file
     */
    private SourceResponse<SecretValue> getSecretValue(int secretId, String discriminator, String rootUrl, String token) {

        String url = String.format("%s/api/v1/secrets/%s", Utils.sanitizeUrl(rootUrl), secretId);

        RestResponse getSecretResponse = restClient.get(url, token);
        String content = getSecretResponse.getContent();

        if (!getSecretResponse.isSuccess()) {
            return handleError(content);
        }

        SourceResponse<ThycoticSecret> secretResponse = handleSuccess(content, ThycoticSecret.class);

        if (!secretResponse.isSuccess()) {
            return SourceResponse.failure(secretResponse.getError());
        }

        ThycoticSecret secret = secretResponse.getData();
        List<ThycoticSecretFieldItem> fieldItems = secret.items;
        List<ThycoticSecretFieldItem> matchedFieldItems = new ArrayList<>();

        // With a discriminator, only the first field whose slug equals it (case-sensitive) is
        // taken, so the multiple-match check below can only trigger in the password branch.
        if (!Strings.isNullOrEmpty(discriminator)) {
            for (ThycoticSecretFieldItem fieldItem : fieldItems) {
                if (fieldItem.slug.equals(discriminator)) {
                    matchedFieldItems.add(fieldItem);
                    break;
                }
            }
        } else {
            // Without a discriminator, every field flagged as a password is collected. For
            // example, a secret with two password-flagged fields yields two matches and fails with
            // error.multiple_secrets.
            for (ThycoticSecretFieldItem fieldItem : fieldItems) {
                if (fieldItem.isPassword) {
                    matchedFieldItems.add(fieldItem);
                }
            }
        }

        if (matchedFieldItems.isEmpty()) {
            return SourceResponse.failure(translator.get("error.secret_not_found_empty"));
        }

        if (matchedFieldItems.size() > 1) {
            return SourceResponse.failure(translator.get("error.multiple_secrets"));
        }

        ThycoticSecretFieldItem secretFieldItem = matchedFieldItems.get(0);

        // File fields fail here; only the text itemValue is ever returned.
        if (secretFieldItem.isFile) {
            return SourceResponse.failure(translator.get("error.field_item_file"));
        }

        String secretValue = secretFieldItem.itemValue;
        return SourceResponse.success(new SecretValue(secretValue));
    }


    private SourceResponse<ThycoticSecretRecord> getSecretRecord(String secretName, int folderId, String rootUrl, String token) {

        String urlFriendlySecretName = Utils.urlEncode(secretName);
        String url;
        // The two URLs differ only in the folderId filter. The name is URL-encoded, and
        // isExactMatch and includeInactive narrow the search on the server.
        if (folderId == -1) {
            url = String.format("%s/api/v1/secrets?filter.searchText=%s&filter.isExactMatch=true&filter.includeInactive=false&take=%s",
                    Utils.sanitizeUrl(rootUrl), urlFriendlySecretName, DEFAULT_PAGE_COUNT);
        } else {
            url = String.format("%s/api/v1/secrets?filter.searchText=%s&filter.isExactMatch=true&filter.includeInactive=false&filter.folderId=%s&take=%s",
                    Utils.sanitizeUrl(rootUrl), urlFriendlySecretName, folderId, DEFAULT_PAGE_COUNT);
        }

        RestResponse searchSecretResponse = restClient.get(url, token);
        String content = searchSecretResponse.getContent();

        if (!searchSecretResponse.isSuccess()) {
            return handleError(content);
        }

        // The anonymous TypeToken subclass keeps the generic argument of the paged result for
        // deserialization, which a plain class literal would lose to erasure.
        Type pagedResultType = new TypeToken<ThycoticPagedResult<ThycoticSecretRecord>>() {}.getType();
        SourceResponse<ThycoticPagedResult<ThycoticSecretRecord>> pagedSecretResponse = handleSuccess(content, pagedResultType);

        if (!pagedSecretResponse.isSuccess()) {
            return SourceResponse.failure(pagedSecretResponse.getError());
        }

        List<ThycoticSecretRecord> secrets = pagedSecretResponse.getData().records;
        List<ThycoticSecretRecord> filteredSecrets = new ArrayList<>();

        // The server's results are filtered again by case-sensitive equality with the unencoded
        // name. Zero matches give not-found, and two or more give a multiple-secrets failure
        // rather than picking one.
        for (ThycoticSecretRecord secret : secrets) {
            if (secret.name.equals(secretName)) {
                filteredSecrets.add(secret);
            }
        }

        if (filteredSecrets.isEmpty()) {
            return SourceResponse.failure(translator.get("error.secret_not_found_empty"));
        }

        if (filteredSecrets.size() > 1) {
            return SourceResponse.failure(translator.get("error.multiple_secrets"));
        }

        ThycoticSecretRecord secret = filteredSecrets.get(0);

        return SourceResponse.success(secret);
    }


    private SourceResponse<ThycoticFolderRecord> getFolderRecord(String path, String rootUrl, String token) {

        // The search sends only the last path segment; for example, "Team/Ops" searches for "Ops".
        // The full path is then matched locally, which tells apart folders with the same name
        // under different parents.
        String searchText = getLastPathItem(path);
        String urlFriendlySearchText = Utils.urlEncode(searchText);
        String url = String.format("%s/api/v1/folders?filter.searchText=%s&take=%s", Utils.sanitizeUrl(rootUrl), urlFriendlySearchText, DEFAULT_PAGE_COUNT);

        RestResponse searchFolderResponse = restClient.get(url, token);
        String content = searchFolderResponse.getContent();

        if (!searchFolderResponse.isSuccess()) {
            return handleError(content);
        }

        Type pagedResultType = new TypeToken<ThycoticPagedResult<ThycoticFolderRecord>>() {}.getType();
        SourceResponse<ThycoticPagedResult<ThycoticFolderRecord>> pagedFolderResponse = handleSuccess(content, pagedResultType);

        if (!pagedFolderResponse.isSuccess()) {
            return SourceResponse.failure(pagedFolderResponse.getError());
        }

        List<ThycoticFolderRecord> folders = pagedFolderResponse.getData().records;
        ThycoticFolderRecord matchedFolder = null;

        // The first folder whose normalized path equals the requested path exactly wins. The
        // requested path itself is compared as given, without normalization.
        for (ThycoticFolderRecord folder : folders) {
            String normalizedFolderPath = normalizeThycoticFolderPath(folder.folderPath);
            if (normalizedFolderPath.equals(path)) {
                matchedFolder = folder;
                break;
            }
        }

        if (matchedFolder == null) {
            // The path is passed into the translated message so that it names the folder that was
            // not found.
            return SourceResponse.failure(translator.get("error.unknown_path", path));
        }

        return SourceResponse.success(matchedFolder);
    }


    private SourceResponse<ThycoticToken> getToken(String rootUrl, String username, String password) {

        String url = String.format("%s/oauth2/token", Utils.sanitizeUrl(rootUrl));

        // These are the fields of a resource-owner password grant, posted form-encoded.
        HashMap<String, String> fields = new HashMap<>();
        fields.put("username", username);
        fields.put("password", password);
        fields.put("grant_type", "password");

        // No bearer token exists yet, so null goes where the other calls pass the header.
        RestResponse tokenResponse = restClient.postFormUrlEncoded(url, fields, null);
        String content = tokenResponse.getContent();

        if (!tokenResponse.isSuccess()) {
            return handleError(content);
        }

        return handleSuccess(content, ThycoticToken.class);
    }


    private <T> SourceResponse<T> handleError(String content) {

        // A non-success body is first parsed as a Thycotic error object. When that yields null,
        // the raw body is returned flattened to one line.
        ThycoticApiError apiError = tryParseError(content, ThycoticApiError.class);

        if (apiError == null) {
            return SourceResponse.failure(Utils.toSingleLine(content));
        }

        // get either 'error' or 'message' field
        String error = Strings.isNullOrEmpty(apiError.error) ? apiError.message : apiError.error;

        return SourceResponse.failure(error);
    }


    private <T> SourceResponse<T> handleSuccess(String content, Type type) {

        T payload;

        try {
            // T is inferred from the caller's declared return type, so whether the payload matches
            // it is not checked here.
            payload = serializer.deserialize(content, type);
        } catch (SerializationException ex) {
            logger.error(ex.getMessage());
            return SourceResponse.failure(translator.get("error.unexpected_response"));
        }

        return SourceResponse.success(payload);
    }


    private String normalizeThycoticFolderPath(String input) {

        // Folder paths are normalized so they can be compared with the caller's path; for example,
        // "\Team\Ops\" becomes "Team/Ops". Only one leading slash and one trailing slash are
        // removed.
        if (Strings.isNullOrEmpty(input)) {
            return "";
        }

        // replace backslash with forward slash
        input = input.replace("\\", "/");

        // if first character: /, remove it
        if (input.startsWith("/")) {
            input = input.substring(1);
        }

        // if last character: /, remove it
        if (input.endsWith("/")) {
            input = input.substring(0, input.length() - 1);
        }

        return input;
    }


    private String getLastPathItem(String input) {

        if (Strings.isNullOrEmpty(input)) {
            return "";
        }

        // String.split drops trailing empty parts, so "Team/Ops/" also yields "Ops". A path with
        // no slash is returned unchanged.
        String[] parts = input.split("/");
        return parts[parts.length - 1];
    }
}
