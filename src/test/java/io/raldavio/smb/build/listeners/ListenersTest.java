package io.raldavio.smb.build.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.bamboo.chains.events.ChainMovedEvent;
import com.atlassian.bamboo.deployments.environments.events.MultipleEnvironmentsDeletedEvent;
import com.atlassian.bamboo.deployments.projects.events.DeploymentProjectDeletedEvent;
import com.atlassian.bamboo.event.ChainDeletedEvent;
import com.atlassian.bamboo.event.MultipleChainsDeletedEvent;
import com.atlassian.bamboo.event.ProjectDeletedEvent;
import com.atlassian.bamboo.plan.PlanKeys;
import com.sun.net.httpserver.HttpServer;

import io.raldavio.smb.models.domain.source.HcvSource;
import io.raldavio.smb.models.dto.webhook.WebhookPayloadDto;
import io.raldavio.smb.repositories.SourceRepository;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.bamboo.BambooHost;

/**
 * Webhooks after builds and deployments, scope keys after deleted and moved items
 */
class ListenersTest {
    private BambooHost host;
    private SourceRepository sources;

    @BeforeEach
    void start() {
        host = new BambooHost();
        host.catalog().addProject("PROJ", "Project");
        host.catalog().addPlan("PROJ", "PROJ-PLAN", "Plan");
        host.catalog().addJob("PROJ-PLAN", "PROJ-PLAN-JOB1", "Job");
        host.catalog().addDeploymentProject(7, "Deploy", "PROJ-PLAN");
        host.catalog().addEnvironment(7, 8, "Staging");
        sources = host.getBean(SourceRepository.class);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private static HcvSource vault(String id, String secretPath, List<String> scopeKeys) {
        HcvSource source = new HcvSource();
        source.id = id;
        source.type = "hcv";
        source.name = "vault-" + id;
        source.secretPath = secretPath;
        source.scopeKeys = new ArrayList<>(scopeKeys);
        return source;
    }

    @Test
    void noWebhookIsSentWhileTheLicenceIsRefused() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            calls.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        try {
            HcvSource source = vault("s1", null, List.of());
            source.isScopeGlobal = true;
            source.isWebhookEnabled = true;
            source.webhookUrl = "http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook";
            sources.add(source);
            Map<String, String> variables = Map.of("pw", "${secret:vault-s1:db/pw}");
            host.newBuild("PROJ-PLAN-JOB1", variables).run(List.of("done"));
            host.newDeployment(7, 8, "release-1", variables).run(List.of("done"));
        } finally {
            receiver.stop(0);
        }
        assertEquals(0, calls.get());
    }

    @Test
    void payloadCarriesSourceContextAndSecretKeysUnderTheSourcePath() throws Exception {
        HcvSource source = vault("s1", "base", List.of());
        PostBuildEventListener buildListener = host.getBean(PostBuildEventListener.class);
        Method correctSecretPaths = PostBaseEventListener.class.getDeclaredMethod("correctSecretPaths", io.raldavio.smb.models.domain.source.Source.class, HashSet.class);
        correctSecretPaths.setAccessible(true);
        HashSet<?> secrets = (HashSet<?>) correctSecretPaths.invoke(buildListener, source, new HashSet<>(Set.of("db/pw", "token")));
        assertEquals(Set.of("base/db/pw", "base/token"), secrets);

        WebhookPayloadDto payload = buildListener.createPayload(source, new HashSet<>(Set.of("base/token")), "successful",
                "Project", "PROJ", "Plan", "PROJ-PLAN", "5", "master");
        assertEquals("vault-s1", payload.source.name);
        assertEquals("HashiCorp Vault", payload.source.typeName);
        assertEquals("build", payload.context.type);
        assertEquals("PROJ-PLAN", payload.context.childKey);
        assertEquals(Set.of("base/token"), payload.secrets);
        assertTrue(payload.timestamp.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"), payload.timestamp);
        assertEquals("deployment", host.getBean(PostDeploymentEventListener.class)
                .createPayload(source, new HashSet<>(), "failed", "Deploy", "7", "Staging", "8", "1", null).context.type);
    }

    @Test
    void scopeKeysFollowDeletedAndMovedItems() {
        sources.add(vault("s1", null, List.of("PROJ", "PROJ-PLAN", "PROJ-OLD", "OTHER-A", "OTHER-B", "7", "7-8", "71", "9-10", "9-11", "9-110")));
        host.publish(new ProjectDeletedEvent("PROJ"));
        host.publish(new ChainDeletedEvent(PlanKeys.getPlanKey("PROJ-PLAN")));
        host.publish(new MultipleChainsDeletedEvent(List.of(PlanKeys.getPlanKey("OTHER-A"), PlanKeys.getPlanKey("OTHER-B"))));
        host.publish(new DeploymentProjectDeletedEvent(7));
        host.publish(new MultipleEnvironmentsDeletedEvent(List.of(10L)));
        host.publish(new ChainMovedEvent(PlanKeys.getPlanKey("PROJ-OLD"), PlanKeys.getPlanKey("NEW-PLAN")));

        assertEquals(List.of("71", "9-11", "9-110", "NEW-PLAN"), sources.get("s1").scopeKeys);
    }
}
