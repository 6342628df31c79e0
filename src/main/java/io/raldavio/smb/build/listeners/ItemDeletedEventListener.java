/*
 * Removes stored scopes when Bamboo items are deleted, so projects, plans, deployment projects and
 * environments that no longer exist keep no scope entries. Each handler turns the event's
 * identifier into a string key and pairs it with a BambooType. The repository then sees plan keys
 * and numeric deployment ids in one string form. Bulk events make one deleteScope call per key, in
 * the event's iteration order. The only shared state is the injected repository.
 */
package io.raldavio.smb.build.listeners;

import com.atlassian.bamboo.deployments.environments.events.MultipleEnvironmentsDeletedEvent;
import com.atlassian.bamboo.deployments.projects.events.DeploymentProjectDeletedEvent;
import com.atlassian.bamboo.event.ChainDeletedEvent;
import com.atlassian.bamboo.event.MultipleChainsDeletedEvent;
import com.atlassian.bamboo.event.ProjectDeletedEvent;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;

import io.raldavio.smb.models.domain.bamboo.BambooType;
import io.raldavio.smb.repositories.SourceRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("itemDeletedEventListener")
public class ItemDeletedEventListener extends BaseEventListener {
    private final SourceRepository sourceRepository;

    @Autowired
    public ItemDeletedEventListener(
            @BambooImport EventPublisher eventPublisher,
            SourceRepository sourceRepository
    ) {
        super(eventPublisher);
        this.sourceRepository = sourceRepository;
    }

    @EventListener
    public void onProjectDeleted(ProjectDeletedEvent event) {
        String projectKey = event.getProjectKey();
        // Projects are scoped by their project key string, tagged PROJECT so it is not read as a
        // plan key.
        this.sourceRepository.deleteScope(projectKey, BambooType.PROJECT);
    }

    @EventListener
    public void onChainDeleted(ChainDeletedEvent event) {
        PlanKey planKey = event.getPlanKey();
        // Plans are scoped by the full plan key string from getKey, the same form the chain-moved
        // and build listeners use.
        this.sourceRepository.deleteScope(planKey.getKey(), BambooType.PLAN);
    }

    @EventListener
    public void onMultipleChainsDeleted(MultipleChainsDeletedEvent event) {
        Iterable<PlanKey> planKeys = event.getPlanKeys();
        for (PlanKey planKey : planKeys) {
            // Each plan key in the batch is removed separately, so an empty batch does nothing.
            this.sourceRepository.deleteScope(planKey.getKey(), BambooType.PLAN);
        }
    }

    @EventListener
    public void onDeploymentProjectDeleted(DeploymentProjectDeletedEvent event) {
        // Deployment project ids are numeric, so the id is written in decimal (42 becomes "42") to
        // fit the string-keyed deleteScope.
        String key = Long.toString(event.getDeploymentProjectId());
        this.sourceRepository.deleteScope(key, BambooType.DEPLOYMENT);
    }

    @EventListener
    public void onMultipleEnvironmentsDeleted(MultipleEnvironmentsDeletedEvent event) {
        List<Long> ids = event.getDeletedEnvironmentIds();
        for (Long id : ids) {
            String key = Long.toString(id);
            // Environment ids are written the same way as deployment project ids, and only the
            // ENVIRONMENT type sets them apart from a DEPLOYMENT key with the same digits.
            this.sourceRepository.deleteScope(key, BambooType.ENVIRONMENT);
        }
    }
}
