package io.raldavio.smb.sources.impl;

import static org.junit.jupiter.api.Assertions.*;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.*;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.sources.SourceClientResolver;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import stubs.bamboo.BambooHost;

// Keeper's server can't be replaced; these are the paths that end inside the SDK (InMemoryStorage parses
// the config before any request is built), run with the build's hosts file so no name could resolve anyway.
class KsmSourceClientImplTest {
    static final SourceType KSM = SourceType.KEEPER_SECRETS_MANAGER;

    @ParameterizedTest
    @CsvSource(value = {"not a keeper config|but had 'n' instead", "\"\"|but had 'EOF' instead"}, delimiter = '|', quoteCharacter = '"')
    @SuppressWarnings("unchecked")
    void badConfigFailsWithTheSdkMessage(String config, String sdkMessage) throws Exception {
        try (BambooHost host = new BambooHost()) {
            KsmSource source = new KsmSource();
            source.id = "ksm-" + sdkMessage.hashCode();
            source.name = source.id;
            source.type = "ksm";
            source.isScopeGlobal = true;
            source.config = config;
            SourceRepository repo = host.getBean(SourceRepository.class);
            repo.add(source);
            Source stored = repo.getByName(source.name);
            SourceClientResolver resolver = host.getBean(SourceClientResolver.class);

            SourceResponse<SecretValue> secret = resolver.getSecretProvider(KSM).getSecret(stored, "", "db", null);
            assertFalse(secret.isSuccess());
            assertTrue(secret.getError().contains("Expected start of the object '{', " + sdkMessage), secret.getError());

            ConnectionHealth health = resolver.getConnectionHealthProvider(KSM).getConnectionHealth(stored);
            assertFalse(health.isHealthy());
            assertTrue(health.getError().contains("Expected start of the object '{', " + sdkMessage), health.getError());
        }
    }
}
