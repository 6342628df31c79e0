package io.raldavio.smb.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.raldavio.smb.models.common.KeyedItem;
import io.raldavio.smb.models.domain.source.HcvSource;
import io.raldavio.smb.models.dto.source.HcvSourceDto;
import io.raldavio.smb.models.dto.source.SourceDto;
import io.raldavio.smb.services.Mapper;
import io.raldavio.smb.services.ProjectService;
import io.raldavio.smb.services.ScopeManager;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.bamboo.BambooHost;

/**
 * The source mapper, the scope items listed by key, and the scope rules that resolving and webhooks rest on
 */
class HostServicesTest {
    private static BambooHost host;

    @BeforeAll
    static void start() {
        host = new BambooHost();
        host.catalog().addProject("PROJ", "Project");
        host.catalog().addPlan("PROJ", "PROJ-PLAN", "Plan");
        host.catalog().addPlan("PROJ", "PROJ-OTHER", "Other");
        host.catalog().addDeploymentProject(7, "Deploy", "PROJ-PLAN");
        host.catalog().addEnvironment(7, 8, "Staging");
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    private static HcvSource source(boolean isPlanDeploymentAllowed, String... scopeKeys) {
        HcvSource source = new HcvSource();
        source.type = "hcv";
        source.name = "vault";
        source.scopeKeys = List.of(scopeKeys);
        source.isPlanDeploymentAllowed = isPlanDeploymentAllowed;
        source.roleId = "role";
        source.secretId = "secret";
        return source;
    }

    @Test
    void sourceIsMappedWithBlankCredentialsAndDefaults() {
        SourceDto dto = host.getBean(Mapper.class).map(source(false, "PROJ"), SourceDto.class);

        HcvSourceDto hcvDto = assertInstanceOf(HcvSourceDto.class, dto);
        assertEquals("", hcvDto.roleId);
        assertEquals("", hcvDto.secretId);
        assertEquals("HashiCorp Vault", hcvDto.typeName);
        assertEquals("both", hcvDto.webhookTriggerType);
        assertEquals("kv-v2", hcvDto.engineType);
        assertEquals(List.of("PROJ"), hcvDto.scopeKeys);
    }

    @Test
    void scopeItemsAreListedByKey() {
        List<KeyedItem> items = host.getBean(ProjectService.class).getByKeyFlat(List.of("PROJ", "PROJ-PLAN", "7", "7-8", "7-9", "NOPE-X", "x y"));

        assertEquals(List.of("PROJ", "PROJ-PLAN", "7", "7-8"), items.stream().map(KeyedItem::getKey).toList());
        assertEquals(List.of("Project", "Project - Plan", "Deploy", "Deploy - Staging"), items.stream().map(KeyedItem::getName).toList());
    }

    @Test
    void planThatIsNotInTheCacheHasNoBuildOrBranch() {
        ProjectService projects = host.getBean(ProjectService.class);
        assertNull(projects.getBuildByKey("PROJ-GONE"));
        assertNull(projects.getBranchByKey("PROJ-GONE"));
    }

    @Test
    void scopeKeysAuthorizeBuildsAndDeployments() {
        ScopeManager scopes = host.getBean(ScopeManager.class);
        HcvSource global = source(false);
        global.isScopeGlobal = true;
        assertTrue(scopes.isAuthorized(global, "ANY", "ANY-PLAN"));

        assertTrue(scopes.isAuthorized(source(false, "PROJ"), "PROJ", "PROJ-OTHER"));
        assertTrue(scopes.isAuthorized(source(false, "PROJ-PLAN"), "PROJ", "PROJ-PLAN"));
        assertFalse(scopes.isAuthorized(source(false, "PROJ-PLAN"), "PROJ", "PROJ-OTHER"));
        assertTrue(scopes.isAuthorized(source(false, "7"), "7", "8"));
        assertTrue(scopes.isAuthorized(source(false, "7-8"), "7", "8"));
        assertFalse(scopes.isAuthorized(source(false, "7-8"), "7", "9"));

        assertTrue(scopes.isAuthorized(source(true, "PROJ-PLAN"), "7", "8"));
        assertFalse(scopes.isAuthorized(source(false, "PROJ-PLAN"), "7", "8"));
        assertFalse(scopes.isAuthorized(source(true, "PROJ-OTHER"), "7", "8"));
    }
}
