package io.raldavio.smb.sources.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.HcvSource;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.sources.SourceClientResolver;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.bamboo.BambooHost;
import stubs.servers.VaultServer;

class HcvSourceClientImplTest {
    private static VaultServer vault, enterprise;
    private static BambooHost host;

    @BeforeAll
    static void start() throws Exception {
        vault = new VaultServer("approle", "role", "secret", null)
                .putV2("secret", "ci/db", Map.of("password", "old"))
                .putV2("secret", "ci/db", Map.of("password", "new"))
                .putV2("secret", "team/ci/api", Map.of("key", "k-1"))
                .putV1("kv", "ci/db", Map.of("user", "sa"));
        enterprise = new VaultServer("ci-role", "role", "secret", "team-a").putV2("apps", "ci", Map.of("token", "t-1"));
        host = new BambooHost();
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        vault.close();
        enterprise.close();
    }

    @Test
    void readsKvV2VersionsKvV1AndJoinsTheSourcePath() {
        Source v2 = store(vault, s -> { });
        assertEquals("new", get(v2, "ci/db", "password", null));
        assertEquals("old", get(v2, "ci/db", "password", "1"));
        assertEquals("sa", get(store(vault, s -> { s.engineType = "kv-v1"; s.enginePath = "kv"; }), "ci/db", "user", null));
        assertEquals("k-1", get(store(vault, s -> s.secretPath = "team"), "ci/api", "key", null));
    }

    @Test
    void reportsMissingSecretsAndWrongCredentials() {
        Source v2 = store(vault, s -> { });
        assertEquals("The secret password was not found", get(v2, "ci/nope", "password", null));
        assertEquals("The secret user was not found", get(v2, "ci/db", "user", null));
        assertEquals("The secret password was not found", get(v2, "ci/db", "password", "9"));
        assertEquals("{400} invalid role or secret ID", get(store(vault, s -> s.secretId = "wrong"), "ci/db", "password", null));
    }

    @Test
    void sendsTheNamespace() {
        Consumer<HcvSource> ci = s -> { s.authPath = "ci-role"; s.enginePath = "apps"; };
        assertEquals("t-1", get(store(enterprise, ci.andThen(s -> s.namespace = "team-a")), "ci", "token", null));
        String error = get(store(enterprise, ci), "ci", "token", null);
        assertTrue(error.startsWith("{404} no handler for route"), error);
    }

    @Test
    void checksConnectionHealth() {
        assertTrue(health(store(vault, s -> { })).isHealthy());
        ConnectionHealth bad = health(store(vault, s -> s.secretId = "wrong"));
        assertEquals("false {400} invalid role or secret ID", bad.isHealthy() + " " + bad.getError());
    }

    private static Source store(VaultServer server, Consumer<HcvSource> setup) {
        HcvSource source = new HcvSource();
        source.id = UUID.randomUUID().toString();
        source.name = "vault-" + source.id;
        source.type = "hcv";
        source.isScopeGlobal = true;
        source.rootUrl = server.url() + "/";
        source.enginePath = "secret";
        source.roleId = "role";
        source.secretId = "secret";
        setup.accept(source);
        SourceRepository repository = host.getBean(SourceRepository.class);
        repository.add(source);
        return repository.getByName(source.name);
    }

    /** The value, or the error when there is none */
    @SuppressWarnings("unchecked")
    private static String get(Source source, String path, String name, String discriminator) {
        SourceResponse<SecretValue> response = host.getBean(SourceClientResolver.class).getSecretProvider(SourceType.HASHICORP_VAULT)
                .getSecret(source, path, name, discriminator);
        return response.isSuccess() ? response.getData().getValue() : response.getError();
    }

    @SuppressWarnings("unchecked")
    private static ConnectionHealth health(Source source) {
        return host.getBean(SourceClientResolver.class).getConnectionHealthProvider(SourceType.HASHICORP_VAULT).getConnectionHealth(source);
    }
}
