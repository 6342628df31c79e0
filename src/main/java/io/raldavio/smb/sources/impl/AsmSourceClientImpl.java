/*
 * Reads secrets from AWS Secrets Manager through the AWS SDK and checks connectivity through STS.
 * getSecret chooses between a plain-text secret, whose whole string is the value, and a JSON
 * key/value secret, from which the key named by secretName is picked. Both paths go through
 * fetchSecret, which builds a fresh Secrets Manager client for each call, from explicit keys or
 * the SDK's default credentials. It chooses a version id or a version stage from the discriminator
 * and closes the client afterwards. Exceptions from the fetch and from the health call become
 * SourceResponse failures or an unhealthy ConnectionHealth.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.AsmSource;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.models.external.aws.AwsCredentialType;
import io.raldavio.smb.models.external.aws.AwsKeyValueSecret;
import io.raldavio.smb.models.external.aws.AwsPlainTextSecret;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.SettingManager;
import io.raldavio.smb.services.Translator;
import io.raldavio.smb.services.Validator;
import io.raldavio.smb.sources.AsmSourceClient;
import io.raldavio.smb.sources.base.BaseSourceClient;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.http.SdkHttpClient;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.apache.ProxyConfiguration;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.secretsmanager.SecretsManagerClient;
import software.amazon.awssdk.services.secretsmanager.model.GetSecretValueRequest;
import software.amazon.awssdk.services.secretsmanager.model.GetSecretValueResponse;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.model.GetCallerIdentityRequest;

/**
 * Registered as the bean named asmSourceClient; the Validator decides between version id and
 * version stage, SettingManager supplies timeouts and Translator builds the not-found message.
 */
@BambooComponent("asmSourceClient")
public class AsmSourceClientImpl extends BaseSourceClient implements AsmSourceClient {

    private final Validator validator;
    private final SettingManager settingManager;
    private final Translator translator;

    @Autowired
    public AsmSourceClientImpl(Serializer serializer, Validator validator, SettingManager settingManager, Translator translator) {
        super(serializer);

        this.validator = validator;
        this.settingManager = settingManager;
        this.translator = translator;
    }

    @Override
    public SourceResponse<SecretValue> getSecret(AsmSource source, String secretPath, String secretName, String secretDiscriminator) {

        // A null or empty credentialType in the source config is treated as explicit access keys.
        AwsCredentialType credentialType = getCredentialType(source.credentialType);
        String secret;
        // without any path the secret is plain text, otherwise it is a key/value secret
        if (Strings.isNullOrEmpty(source.secretPath) && Strings.isNullOrEmpty(secretPath)) {

            // On this path secretName is the secret id itself; for example, name db-pass fetches
            // the secret db-pass and returns its whole string.
            SourceResponse<AwsPlainTextSecret> secretResponse = getPlainTextSecret(credentialType, source.accessKeyId, source.secretAccessKey, source.region, secretName, secretDiscriminator);
            if (!secretResponse.isSuccess()) return SourceResponse.failure(secretResponse.getError());

            AwsPlainTextSecret secretData = secretResponse.getData();
            secret = secretData.value;
        } else {

            // The source's base path and the request path are joined into the secret id;
            // secretName then selects a key inside the parsed JSON.
            String fullSecretPath = Utils.joinPaths(source.secretPath, secretPath);

            SourceResponse<AwsKeyValueSecret> secretResponse = getKeyValueSecret(credentialType, source.accessKeyId, source.secretAccessKey, source.region, fullSecretPath, secretDiscriminator);


            if (!secretResponse.isSuccess()) return SourceResponse.failure(secretResponse.getError());

            AwsKeyValueSecret secretData = secretResponse.getData();
            Map<String, String> data = secretData.value;

            // A missing key is a failure with a translated message; a key that is present but maps
            // to null still yields success with a null value.
            if (!data.containsKey(secretName))
                return SourceResponse.failure(translator.get("error.secret_not_found", secretName));

            secret = data.get(secretName);
        }

        return SourceResponse.success(new SecretValue(secret));
    }

    /**
     * Any exception thrown while building the client or fetching, such as an SDK service error,
     * becomes a failure carrying its message.
     */
    private SourceResponse<AwsPlainTextSecret> getPlainTextSecret(AwsCredentialType credentialType, String accessKeyId, String secretAccessKey, String region, String secretId, String secretDiscriminator) {
        String secret;
        try {
            secret = fetchSecret(credentialType, accessKeyId, secretAccessKey, region, secretId, secretDiscriminator);
        } catch (Exception ex) {
            return SourceResponse.failure(ex.getMessage());
        }

        // secretString is null when the secret was stored as binary, so that case is reported as
        // empty secret.
        if (secret == null) return SourceResponse.failure("empty secret");

        AwsPlainTextSecret awsPlainTextSecret = new AwsPlainTextSecret();
        awsPlainTextSecret.value = secret;
        return SourceResponse.success(awsPlainTextSecret);
    }

    private SourceResponse<AwsKeyValueSecret> getKeyValueSecret(AwsCredentialType credentialType, String accessKeyId, String secretAccessKey, String region, String secretId, String secretDiscriminator) {
        String secret;
        try {
            secret = fetchSecret(credentialType, accessKeyId, secretAccessKey, region, secretId, secretDiscriminator);
        } catch (Exception ex) {
            return SourceResponse.failure(ex.getMessage());
        }

        if (secret == null) return SourceResponse.failure("empty secret");

        // The TypeToken keeps the generic Map<String, String> type, which erasure would otherwise
        // drop, for deserialization; a body that cannot be read as that map, such as plain text,
        // fails here with the serializer's message.
        final Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> data;
        try {
            data = this.serializer.deserialize(secret, type);
        } catch (SerializationException ex) {
            return SourceResponse.failure(ex.getMessage());
        }

        AwsKeyValueSecret awsKeyValueSecret = new AwsKeyValueSecret();
        awsKeyValueSecret.value = data;
        return SourceResponse.success(awsKeyValueSecret);
    }

    @Override
    public ConnectionHealth getConnectionHealth(AsmSource source) {
        return getConnectionHealth(getCredentialType(source.credentialType), source.accessKeyId, source.secretAccessKey, source.region);
    }

    /**
     * Checks the credentials with a GetCallerIdentity call, using the same credential and region
     * rules as the secret client; the client is closed in the finally block whether the call
     * succeeds or throws, and any exception becomes an unhealthy result carrying its message.
     */
    private ConnectionHealth getConnectionHealth(AwsCredentialType credentialType, String accessKeyId, String secretAccessKey, String region) {

        StsClient client;
        if (credentialType == AwsCredentialType.EXPLICIT) {

            AwsBasicCredentials awsCreds = AwsBasicCredentials.create(accessKeyId, secretAccessKey);
            StaticCredentialsProvider staticCredentialsProvider = StaticCredentialsProvider.create(awsCreds);
            client = StsClient.builder()
                    .region(getRegion(region))
                    .httpClientBuilder(getHttpClient())
                    .credentialsProvider(staticCredentialsProvider)
                    .build();

        } else {
            client = StsClient.builder()
                    .region(getRegion(region))
                    .httpClientBuilder(getHttpClient())
                    .build();
        }

        GetCallerIdentityRequest getCallerIdentityRequest = GetCallerIdentityRequest.builder().build();
        try {
            client.getCallerIdentity(getCallerIdentityRequest);
        } catch (Exception ex) {
            return new ConnectionHealth(false, ex.getMessage());
        } finally {
            client.close();
        }

        return new ConnectionHealth(true, null);
    }

    /**
     * A new client is created and closed around each call, so no connection state is kept between
     * secrets; if the call throws, the exception reaches the caller after the client is closed.
     */
    private String fetchSecret(AwsCredentialType credentialType, String accessKeyId, String secretAccessKey, String region, String secretId, String secretDiscriminator) {

        SecretsManagerClient client = getSecretsManagerClient(credentialType, accessKeyId, secretAccessKey, region);

        GetSecretValueRequest.Builder getSecretValueRequestBuilder = GetSecretValueRequest.builder().secretId(secretId);

        // A discriminator that passes the validator's GUID check is sent as a version id and
        // anything else as a version stage such as AWSCURRENT; an empty one leaves the service to
        // return its current version.
        if (!Strings.isNullOrEmpty(secretDiscriminator)) {

            if (validator.isGuid(secretDiscriminator)) {
                getSecretValueRequestBuilder.versionId(secretDiscriminator);
            } else {
                getSecretValueRequestBuilder.versionStage(secretDiscriminator);
            }

        }

        GetSecretValueRequest getSecretValueRequest = getSecretValueRequestBuilder.build();
        GetSecretValueResponse getSecretValueResult;
        try {
            getSecretValueResult = client.getSecretValue(getSecretValueRequest);
        } finally {
            client.close();
        }

        return getSecretValueResult.secretString();
    }

    /**
     * Explicit credentials are wrapped in a static provider; for any other type no provider is
     * set, so the SDK's default credential chain resolves them.
     */
    private SecretsManagerClient getSecretsManagerClient(AwsCredentialType credentialType, String accessKeyId, String secretAccessKey, String region) {
        SecretsManagerClient client;

        if (credentialType == AwsCredentialType.EXPLICIT) {

            AwsBasicCredentials awsCreds = AwsBasicCredentials.create(accessKeyId, secretAccessKey);
            StaticCredentialsProvider staticCredentialsProvider = StaticCredentialsProvider.create(awsCreds);
            client = SecretsManagerClient.builder()
                    .region(getRegion(region))
                    .httpClientBuilder(getHttpClient())
                    .credentialsProvider(staticCredentialsProvider)
                    .build();

        } else {
            client = SecretsManagerClient.builder()
                    .region(getRegion(region))
                    .httpClientBuilder(getHttpClient())
                    .build();
        }
        return client;
    }

    /**
     * Proxy settings come from JVM system properties, and the same configured timeout, in seconds,
     * is used both for connecting and for socket reads.
     */
    private SdkHttpClient.Builder<?> getHttpClient() {

        return ApacheHttpClient.builder()
                .proxyConfiguration(ProxyConfiguration.builder()
                        .useSystemPropertyValues(true)
                        .build())
                .connectionTimeout(Duration.ofSeconds(settingManager.connectionTimeoutInSec()))
                .socketTimeout(Duration.ofSeconds(settingManager.connectionTimeoutInSec()));
    }

    /**
     * Region.of accepts the string as given, without checking it against the known regions.
     */
    private Region getRegion(String region) {
        return Region.of(region);
    }

    /**
     * Null or empty maps to EXPLICIT; every other value is resolved by AwsCredentialType.fromKey.
     */
    private AwsCredentialType getCredentialType(String credentialType) {

        if (Strings.isNullOrEmpty(credentialType)) return AwsCredentialType.EXPLICIT;

        return AwsCredentialType.fromKey(credentialType);
    }
}
