package io.raldavio.smb.repositories.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;

import io.raldavio.smb.models.database.DbSource;
import io.raldavio.smb.models.domain.setting.Setting;
import io.raldavio.smb.models.domain.setting.SettingType;
import io.raldavio.smb.models.domain.source.TssSource;
import io.raldavio.smb.repositories.SettingRepository;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.services.SettingManager;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.bamboo.BambooHost;

/**
 * Sources and settings stored in the host's database
 */
class RepositoriesTest {
    private BambooHost host;

    @BeforeEach
    void start() {
        host = new BambooHost();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    @Test
    void sourcesAreStoredWithEncryptedCredentialsAndReadBackAsTheirType() {
        SourceRepository sources = host.getBean(SourceRepository.class);
        TssSource source = new TssSource();
        source.id = "s1";
        source.type = "tss";
        source.name = "thycotic";
        source.rootUrl = "http://127.0.0.1:1";
        source.username = "bamboo-user";
        source.password = "hunter2-password";
        source.scopeKeys = List.of("PROJ");
        sources.add(source);

        String data = host.getBean(ActiveObjects.class).get(DbSource.class, "s1").getData();
        assertTrue(data.contains("thycotic"), data);
        assertFalse(data.contains("hunter2-password") || data.contains("bamboo-user"), data);

        TssSource stored = assertInstanceOf(TssSource.class, sources.getByName("thycotic"));
        assertEquals("hunter2-password", stored.password);
        assertEquals("bamboo-user", stored.username);
        assertNull(sources.getByName("nope"));

        stored.rootUrl = "http://127.0.0.1:2";
        sources.update("s1", stored);
        assertEquals("http://127.0.0.1:2", ((TssSource) sources.get("s1")).rootUrl);
        assertEquals("hunter2-password", ((TssSource) sources.get("s1")).password);

        assertTrue(sources.delete("s1"));
        assertFalse(sources.delete("s1"));
        assertNull(sources.get("s1"));
    }

    @Test
    void settingsHaveDefaultsUntilStored() {
        SettingManager settingManager = host.getBean(SettingManager.class);
        SettingRepository settings = host.getBean(SettingRepository.class);
        assertTrue(settingManager.shouldFailBuild());
        assertEquals(30, settingManager.connectionTimeoutInSec());

        settings.add(new Setting(0, "failBuild", "global", SettingType.BOOLEAN, false));
        settings.add(new Setting(0, "connectionTimeout", "global", SettingType.INTEGER, 5));
        settings.add(new Setting(0, "connectionTimeout", "other", SettingType.INTEGER, 7));
        assertFalse(settingManager.shouldFailBuild());
        assertEquals(5, settingManager.connectionTimeoutInSec());
        assertEquals(List.of(false, 5), settingManager.getGlobalSettings().stream().map(Setting::getValue).toList());

        Setting timeout = settings.getByNameAndScope("connectionTimeout", "global");
        settings.update(timeout.getId(), new Setting(timeout.getId(), "connectionTimeout", "global", SettingType.INTEGER, 12));
        assertEquals(12, settingManager.connectionTimeoutInSec());

        assertTrue(settings.deleteByNameAndScope("failBuild", "global"));
        assertTrue(settingManager.shouldFailBuild());
    }
}
