package io.raldavio.smb.sources.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.sun.management.UnixOperatingSystemMXBean;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.AkvSource;
import io.raldavio.smb.models.domain.source.AsmSource;
import io.raldavio.smb.models.domain.source.GsmSource;
import io.raldavio.smb.models.domain.source.OcvSource;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.sources.SourceClientResolver;

import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.UUID;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.bamboo.BambooHost;
import stubs.servers.AwsServer;
import stubs.servers.AzureServer;
import stubs.servers.CloudServer;
import stubs.servers.GcpServer;
import stubs.servers.OracleServer;

/** Azure Key Vault, AWS Secrets Manager, Oracle Cloud Vault and GCP Secret Manager against their stand-ins. */
class CloudSourceClientsTest {
    private static final String REGION = "us-ashburn-1", TENANCY = "ocid1.tenancy.oc1..t", USER = "ocid1.user.oc1..u",
            COMPARTMENT = "ocid1.compartment.oc1..c", VAULT = "ocid1.vault.oc1.iad.v", FINGERPRINT = "12:34:56:78",
            EMAIL = "ci@smb-project.iam.gserviceaccount.com";
    private static KeyPair pair, stranger;
    private static CloudServer cloud;
    private static AwsServer aws;
    private static GcpServer gcp;
    private static BambooHost host;
    private static String azureFirst, awsFirst;

    @BeforeAll
    static void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        pair = generator.generateKeyPair();
        stranger = generator.generateKeyPair();
        cloud = new CloudServer();
        AzureServer azure = new AzureServer(cloud, "tenant-1", "smbvault", "app-id", "app-secret");
        azureFirst = azure.secret("db-password", "az-old");
        azure.secret("db-password", "az-new");
        OracleServer oracle = new OracleServer(cloud, REGION, TENANCY, USER, FINGERPRINT, pair.getPublic(), COMPARTMENT, VAULT);
        oracle.secret("db-password", "oc-1");
        oracle.secret("db-password", "oc-2");
        oracle.secret("db-password", "oc-3");
        gcp = new GcpServer(cloud, "smb-project", EMAIL, pair.getPublic());
        gcp.secret("api-key", "gc-1");
        gcp.secret("api-key", "gc-2");
        aws = new AwsServer("AKIAIOSFODNN7EXAMPLE", "123456789012");
        awsFirst = aws.secret("db-password", "aws-old");
        aws.secret("db-password", "aws-new");
        aws.secret("ci/db", "{\"user\":\"sa\",\"password\":\"kv-pass\"}");
        System.setProperty("aws.endpointUrl", aws.endpoint());
        host = new BambooHost();
    }

    @AfterAll
    static void stop() {
        System.clearProperty("aws.endpointUrl");
        host.close();
        aws.close();
        gcp.close();
        cloud.close();
    }

    @Test
    void azureKeyVault() {
        Source good = store(akv("app-secret")), bad = store(akv("wrong"));
        assertEquals("az-new", get(good, "", "db-password", null));
        assertEquals("az-old", get(good, "", "db-password", azureFirst));
        assertEquals("{SecretNotFound} A secret with (name/id) nope was not found in this key vault.", get(good, "", "nope", null));
        String invalidClient = "{invalid_client} AADSTS7000215: Invalid client secret provided.";
        assertEquals(invalidClient, get(bad, "", "db-password", null));
        assertEquals("true null", health(good));
        assertEquals("false " + invalidClient, health(bad));
    }

    @Test
    void awsSecretsManager() throws Exception {
        Source good = store(asm("AKIAIOSFODNN7EXAMPLE", null)), bad = store(asm("AKIAWRONG", null));
        assertEquals("aws-new", get(good, "", "db-password", null));
        assertEquals("aws-old", get(good, "", "db-password", awsFirst));
        assertEquals("aws-old", get(good, "", "db-password", "AWSPREVIOUS"));
        assertEquals("kv-pass", get(good, "ci/db", "password", null));
        assertEquals("sa", get(store(asm("AKIAIOSFODNN7EXAMPLE", "ci")), "db", "user", null));
        assertEquals("The secret token was not found", get(good, "ci/db", "token", null));
        assertStarts("Secrets Manager can't find the specified secret. (Service: SecretsManager, Status Code: 400",
                get(good, "", "nope", null));
        assertStarts("Secrets Manager can't find the specified secret value for VersionId: " + UUID.nameUUIDFromBytes(new byte[0]),
                get(good, "", "db-password", UUID.nameUUIDFromBytes(new byte[0]).toString()));
        assertStarts("The security token included in the request is invalid. (Service: SecretsManager, Status Code: 400",
                get(bad, "", "db-password", null));
        assertEquals("true null", health(good));
        assertStarts("false The security token included in the request is invalid. (Service: Sts, Status Code: 403", health(bad));

        long before = openFiles();
        for (int i = 0; i < 5; i++) {
            get(good, "", "db-password", null);
            health(good);
        }
        // the stand-in closes its end of a connection once the client has closed its own
        for (int wait = 0; wait < 50 && openFiles() > before; wait++) Thread.sleep(100);
        assertTrue(openFiles() <= before, "connections left open: " + (openFiles() - before));
    }

    @Test
    void oracleCloudVault() throws Exception {
        Source good = store(ocv(pair.getPrivate())), bad = store(ocv(stranger.getPrivate()));
        assertEquals("oc-3", get(good, "", "db-password", null));
        assertEquals("oc-2", get(good, "", "db-password", "previous"));
        assertEquals("oc-1", get(good, "", "db-password", "1"));
        assertEquals("{NotAuthorizedOrNotFound} Authorization failed or requested resource not found.", get(good, "", "db-password", "7"));
        assertEquals("The secret nope was not found", get(good, "", "nope", null));
        String notAuthenticated = "{NotAuthenticated} The required information to complete authentication was not provided or was incorrect.";
        assertEquals(notAuthenticated, get(bad, "", "db-password", null));
        assertEquals("true null", health(good));
        assertEquals("false " + notAuthenticated, health(bad));
    }

    @Test
    void gcpSecretManager() {
        Source good = store(gsm(pair.getPrivate())), bad = store(gsm(stranger.getPrivate()));
        assertEquals("gc-2", get(good, "", "api-key", null));
        assertEquals("gc-1", get(good, "", "api-key", "1"));
        assertEquals("{NOT_FOUND} Secret [projects/smb-project/secrets/nope] not found or has no versions.", get(good, "", "nope", null));
        assertEquals("{NOT_FOUND} Secret Version [projects/smb-project/secrets/api-key/versions/3] not found.", get(good, "", "api-key", "3"));
        assertStarts("Error getting access token for service account: 400 Bad Request", get(bad, "", "api-key", null));
        assertTrue(get(bad, "", "api-key", null).contains("Invalid JWT Signature."));
        assertEquals("true null", health(good));
        assertStarts("false Error getting access token for service account: 400 Bad Request", health(bad));
    }

    private static AkvSource akv(String clientSecret) {
        AkvSource source = new AkvSource();
        source.tenantId = "tenant-1";
        source.vault = "smbvault";
        source.clientId = "app-id";
        source.clientSecret = clientSecret;
        return source;
    }

    private static AsmSource asm(String accessKeyId, String secretPath) {
        AsmSource source = new AsmSource();
        source.region = "us-east-1";
        source.secretPath = secretPath;
        source.accessKeyId = accessKeyId;
        source.secretAccessKey = "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY";
        return source;
    }

    private static OcvSource ocv(PrivateKey key) throws Exception {
        OcvSource source = new OcvSource();
        source.regionId = REGION;
        source.tenancyId = TENANCY;
        source.userId = USER;
        source.privateKeyFingerprint = FINGERPRINT;
        source.compartmentId = COMPARTMENT;
        source.vaultId = VAULT;
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(key);
        }
        source.privateKey = pem.toString();
        return source;
    }

    private static GsmSource gsm(PrivateKey key) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "service_account");
        json.addProperty("project_id", "smb-project");
        json.addProperty("private_key_id", "key-1");
        json.addProperty("private_key", "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(key.getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        json.addProperty("client_email", EMAIL);
        json.addProperty("client_id", "1234567890");
        json.addProperty("token_uri", gcp.tokenUri());
        GsmSource source = new GsmSource();
        source.projectId = "smb-project";
        source.credentials = json.toString();
        return source;
    }

    private static Source store(Source source) {
        source.id = UUID.randomUUID().toString();
        source.type = source instanceof AkvSource ? "akv" : source instanceof AsmSource ? "asm" : source instanceof OcvSource ? "ocv" : "gsm";
        source.name = source.type + "-" + source.id;
        source.isScopeGlobal = true;
        SourceRepository repository = host.getBean(SourceRepository.class);
        repository.add(source);
        return repository.getByName(source.name);
    }

    /** The value, or the error when there is none */
    @SuppressWarnings("unchecked")
    private static String get(Source source, String path, String name, String discriminator) {
        SourceResponse<SecretValue> response = host.getBean(SourceClientResolver.class).getSecretProvider(SourceType.fromKey(source.type))
                .getSecret(source, path, name, discriminator);
        return response.isSuccess() ? response.getData().getValue() : response.getError();
    }

    @SuppressWarnings("unchecked")
    private static String health(Source source) {
        ConnectionHealth health = host.getBean(SourceClientResolver.class).getConnectionHealthProvider(SourceType.fromKey(source.type)).getConnectionHealth(source);
        return health.isHealthy() + " " + health.getError();
    }

    private static long openFiles() {
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    private static void assertStarts(String expected, String actual) {
        assertTrue(actual.startsWith(expected), actual);
    }
}
