package io.raldavio.smb.build.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.bamboo.builder.BuildState;

import io.raldavio.smb.models.domain.setting.Setting;
import io.raldavio.smb.models.domain.setting.SettingType;
import io.raldavio.smb.repositories.SettingRepository;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.VariableParser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.bamboo.BambooHost;
import stubs.bamboo.HostBuild;
import stubs.bamboo.HostDeployment;
import stubs.bamboo.HostRun;

/**
 * The queued actions resolve references (here refused for the licence) and the agent actions mask resolved values
 */
class BuildLifecycleTest {
    private static final String LICENCE_ERROR = "(SMB) ERROR Message  > The Security plug-in has no valid licence: secrets are not resolved";
    private static final Map<String, String> VARIABLES = Map.of("user", "admin", "pw", "${secret:vault:db/pw}", "token", "${secret:conjur:token:2}");

    private BambooHost host;

    @BeforeEach
    void start() {
        host = new BambooHost();
        host.catalog().addProject("PROJ", "Project");
        host.catalog().addPlan("PROJ", "PROJ-PLAN", "Plan");
        host.catalog().addJob("PROJ-PLAN", "PROJ-PLAN-JOB1", "Job");
        host.catalog().addDeploymentProject(7, "Deploy", "PROJ-PLAN");
        host.catalog().addEnvironment(7, 8, "Staging");
    }

    @AfterEach
    void stop() {
        host.close();
    }

    @Test
    void queuedBuildReportsEachReferenceUnresolvedForTheLicenceAndFails() {
        HostBuild build = host.newBuild("PROJ-PLAN-JOB1", VARIABLES);
        build.queue();

        List<String> log = build.getLog();
        assertTrue(log.contains("(SMB) ERROR Variable > ${secret:vault:db/pw}"), log.toString());
        assertTrue(log.contains("(SMB) ERROR Variable > ${secret:conjur:token:2}"), log.toString());
        assertEquals(2, log.stream().filter(LICENCE_ERROR::equals).count());
        assertEquals(BuildState.FAILED, build.getState());
        assertEquals(List.of("Not all secrets could be resolved."), build.getErrors());
    }

    @Test
    void buildIsNotFailedWhenTheSettingIsOff() {
        host.getBean(SettingRepository.class).add(new Setting(0, "failBuild", "global", SettingType.BOOLEAN, false));
        HostBuild build = host.newBuild("PROJ-PLAN-JOB1", VARIABLES);
        build.queue();

        assertTrue(build.getLog().contains(LICENCE_ERROR));
        assertNotEquals(BuildState.FAILED, build.getState());
        assertTrue(build.getErrors().isEmpty());
    }

    @Test
    void buildWithoutReferencesHasNothingToResolve() {
        HostBuild build = host.newBuild("PROJ-PLAN-JOB1", Map.of("user", "admin"));
        build.run(List.of("user ${bamboo.user}"));

        assertEquals(List.of("(SMB) Resolving secrets...", "(SMB) No secrets to resolve", "user admin"), build.getLog());
        assertEquals(BuildState.SUCCESS, build.getState());
    }

    @Test
    void queuedDeploymentReportsReferencesUnresolvedForTheLicence() {
        HostDeployment deployment = host.newDeployment(7, 8, "release-1", Map.of("key", "${secret:vault:api/key}"));
        deployment.queue();

        assertTrue(deployment.getLog().contains("(SMB) ERROR Variable > ${secret:vault:api/key}"));
        assertTrue(deployment.getLog().contains(LICENCE_ERROR));
        assertEquals(BuildState.FAILED, deployment.getState());
    }

    @Test
    void resolvedValuesAreMaskedInLinesLoggedAfterTheAgentAction() {
        VariableParser parser = host.getBean(VariableParser.class);
        for (HostRun run : List.of(host.newBuild("PROJ-PLAN-JOB1", VARIABLES), host.newDeployment(7, 8, "release-1", VARIABLES))) {
            host.getBean(SecretResolver.class).applySecretVariables(run.getContext().getVariableContext(),
                    Set.of(parser.parse("${secret:vault:db/pw}").setResolved("hunter2")));
            run.agent();
            run.log(List.of("${bamboo.user} logs in with ${bamboo.pw}, token ${bamboo.token}"));

            assertEquals(List.of("admin logs in with ********, token ${secret:conjur:token:2}"), run.getLog());
        }
    }
}
