package io.raldavio.smb.sources.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.CacSource;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.sources.SourceClientResolver;

import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.bamboo.BambooHost;
import stubs.servers.ConjurServer;

class CacSourceClientImplTest {
    private static final String UNAUTHORIZED = "{401} The secret could not be fetched: verify the configuration of the source";
    private static ConjurServer conjur;
    private static BambooHost host;

    @BeforeAll
    static void start() throws Exception {
        conjur = new ConjurServer("acme").addLogin("bamboo", "key-1").addLogin("host/ci/bamboo", "key-2")
                .putVariable("ci/db/password", "old").putVariable("ci/db/password", "new").putVariable("ci/db/pass word", "spaced");
        host = new BambooHost();
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        conjur.close();
    }

    @Test
    void readsVariablesAndVersions() {
        Source source = store("bamboo", "key-1");
        assertEquals("new", get(source, "db", "password", null));
        assertEquals("old", get(source, "db", "password", "1"));
    }

    @Test
    void encodesHostLoginsAndSpaces() {
        assertEquals("new", get(store("host/ci/bamboo", "key-2"), "db", "password", null));
        assertEquals("spaced", get(store("bamboo", "key-1"), "db", "pass word", null));
    }

    @Test
    void reportsUnknownVariablesAndWrongKeys() {
        assertEquals("{not_found} Variable 'ci/db/user' not found in account 'acme'", get(store("bamboo", "key-1"), "db", "user", null));
        assertEquals(UNAUTHORIZED, get(store("bamboo", "wrong"), "db", "password", null));
    }

    @Test
    void checksConnectionHealth() {
        assertTrue(health(store("bamboo", "key-1")).isHealthy());
        ConnectionHealth bad = health(store("bamboo", "wrong"));
        assertEquals("false " + UNAUTHORIZED, bad.isHealthy() + " " + bad.getError());
    }

    private static Source store(String login, String apiKey) {
        CacSource source = new CacSource();
        source.id = UUID.randomUUID().toString();
        source.name = "conjur-" + source.id;
        source.type = "cac";
        source.isScopeGlobal = true;
        source.rootUrl = conjur.url();
        source.account = "acme";
        source.secretPath = "ci";
        source.login = login;
        source.apiKey = apiKey;
        SourceRepository repository = host.getBean(SourceRepository.class);
        repository.add(source);
        return repository.getByName(source.name);
    }

    /** The value, or the error when there is none */
    @SuppressWarnings("unchecked")
    private static String get(Source source, String path, String name, String discriminator) {
        SourceResponse<SecretValue> response = host.getBean(SourceClientResolver.class).getSecretProvider(SourceType.CYBERARK_CONJUR)
                .getSecret(source, path, name, discriminator);
        return response.isSuccess() ? response.getData().getValue() : response.getError();
    }

    @SuppressWarnings("unchecked")
    private static ConnectionHealth health(Source source) {
        return host.getBean(SourceClientResolver.class).getConnectionHealthProvider(SourceType.CYBERARK_CONJUR).getConnectionHealth(source);
    }
}
