package io.raldavio.smb.sources.impl;

import static org.junit.jupiter.api.Assertions.*;

import io.raldavio.smb.models.domain.source.*;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.sources.SourceClientResolver;
import org.junit.jupiter.api.*;
import stubs.bamboo.BambooHost;
import stubs.servers.ThycoticServer;
import stubs.servers.ThycoticServer.Field;

class TssSourceClientImplTest {
    static final SourceType TSS = SourceType.THYCOTIC_SECRET_SERVER;
    static ThycoticServer tss;
    static BambooHost host;
    static int count;

    @BeforeAll
    static void start() throws Exception {
        tss = new ThycoticServer().user("builder", "s3cret");
        int apps = tss.folder("Apps", -1), db = tss.folder("Db", apps);
        tss.secret("deploy", -1, pw("pw-root"), new Field("username", "Username", "admin", false, false));
        tss.secret("conn", db, pw("pw-db"), new Field("host", "Host", "db.local", false, false));
        tss.secret("conn", tss.folder("Db", -1), pw("pw-other-db"));
        tss.secret("twin", apps, pw("a"));
        tss.secret("twin", apps, pw("b"));
        tss.secret("cert", apps, pw("c"), new Field("certificate", "Certificate", "", false, true));
        host = new BambooHost();
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        tss.close();
    }

    static Field pw(String value) {
        return new Field("password", "Password", value, true, false);
    }

    static Source store(String url, String secretPath, String password) {
        TssSource source = new TssSource();
        source.id = "tss-" + ++count;
        source.name = source.id;
        source.type = "tss";
        source.isScopeGlobal = true;
        source.rootUrl = url;
        source.secretPath = secretPath;
        source.username = "builder";
        source.password = password;
        SourceRepository repo = host.getBean(SourceRepository.class);
        repo.add(source);
        return repo.getByName(source.name);
    }

    @SuppressWarnings("unchecked")
    static SourceResponse<SecretValue> get(Source source, String path, String name, String discriminator) {
        return host.getBean(SourceClientResolver.class).getSecretProvider(TSS).getSecret(source, path, name, discriminator);
    }

    @SuppressWarnings("unchecked")
    static io.raldavio.smb.models.common.ConnectionHealth health(Source source) {
        return host.getBean(SourceClientResolver.class).getConnectionHealthProvider(TSS).getConnectionHealth(source);
    }

    @Test
    void readsFields() {
        Source source = store(tss.url(), null, "s3cret");
        assertEquals("pw-root", get(source, "", "deploy", null).getData().getValue());
        assertEquals("admin", get(source, "", "deploy", "username").getData().getValue());
        Source apps = store(tss.url() + "/", "Apps", "s3cret");
        assertEquals("pw-db", get(apps, "Db", "conn", null).getData().getValue());
        assertEquals("db.local", get(apps, "Db", "conn", "host").getData().getValue());
    }

    @Test
    void failures() {
        Source apps = store(tss.url(), "Apps", "s3cret");
        assertEquals("The folder Apps/Nope was not found", get(apps, "Nope", "conn", null).getError());
        assertEquals("More than one secret matches the reference", get(apps, "", "twin", null).getError());
        assertTrue(get(apps, "", "cert", "certificate").getError().contains("is a file"));
        assertTrue(get(apps, "", "cert", "missing").getError().contains("not found"));
        SourceResponse<SecretValue> denied = get(store(tss.url(), "Apps", "wrong"), "Db", "conn", null);
        assertFalse(denied.isSuccess());
        assertEquals("invalid_grant", denied.getError());
    }

    @Test
    void connectionHealth() throws Exception {
        assertTrue(health(store(tss.url(), null, "s3cret")).isHealthy());
        assertEquals("invalid_grant", health(store(tss.url(), null, "wrong")).getError());
        ThycoticServer gone = new ThycoticServer().user("builder", "s3cret");
        gone.close();
        assertEquals("The secret source could not be reached", health(store(gone.url(), null, "s3cret")).getError());
    }
}
