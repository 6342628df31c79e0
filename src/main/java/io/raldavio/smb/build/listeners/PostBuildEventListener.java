/*
 * Sends build-context webhooks when a Bamboo chain completes. The handler resolves the plan's name
 * and key through ProjectService and uses the first child item as the child. It takes the branch
 * name, defaulting to "master", and the build number as the version. It sets the result to success
 * or failed from the chain execution. It then collects secret variables from the build's variable
 * context and hands everything to triggerWebhooks.
 */
package io.raldavio.smb.build.listeners;

import com.atlassian.bamboo.builder.BuildState;
import com.atlassian.bamboo.event.ChainCompletedEvent;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;

import io.raldavio.smb.LicenseChecker;
import io.raldavio.smb.models.common.KeyedItemParent;
import io.raldavio.smb.models.domain.secret.SecretVariable;
import io.raldavio.smb.models.dto.webhook.WebhookContextType;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.services.ProjectService;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.ScopeManager;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.TimeKeeper;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("postBuildEventListener")
public class PostBuildEventListener extends PostBaseEventListener {
    private final ProjectService projectService;
    private final SecretResolver secretResolver;

    @Autowired
    public PostBuildEventListener(
            @BambooImport EventPublisher eventPublisher,
            SourceRepository sourceRepository,
            ProjectService projectService,
            ScopeManager scopeManager,
            SecretResolver secretResolver,
            RestClient restClient,
            TimeKeeper timeKeeper,
            Serializer serializer,
            LicenseChecker licenseChecker
    ) {
        super(eventPublisher, timeKeeper, sourceRepository, scopeManager, restClient, serializer, licenseChecker);
        this.projectService = projectService;
        this.secretResolver = secretResolver;
    }

    @EventListener
    public void postChainCompletedEvent(@NotNull ChainCompletedEvent event) {
        BuildContext buildContext = event.getBuildContext();
        PlanKey planKey = event.getPlanKey();

        // Requires the looked-up build to have at least one child item, since only the first one
        // becomes the child name and key sent in the webhook and used for the scope check.
        KeyedItemParent item = this.projectService.getBuildByKey(planKey.getKey());
        String parentName = item.getName();
        String parentKey = item.getKey();

        String childName = item.getItems().get(0).getName();
        String childKey = item.getItems().get(0).getKey();

        // A null branch lookup is sent as "master", so the payload always carries a branch name
        // for builds.
        String branchName = this.projectService.getBranchByKey(planKey.getKey());
        if (branchName == null) {
            branchName = "master";
        }

        // The build number becomes the version as plain decimal text, for example 17 becomes "17".
        String version = String.valueOf(buildContext.getBuildNumber());

        String result;
        // Only two outcomes are reported: the lowercased text of BuildState.SUCCESS when the chain
        // execution succeeded, and that of FAILED for anything else.
        if (event.getChainExecution().isSuccessful()) {
            result = BuildState.SUCCESS.toString().toLowerCase();
        } else {
            result = BuildState.FAILED.toString().toLowerCase();
        }

        VariableContext variableContext = buildContext.getVariableContext();
        // Secrets come from the build's variable context. Which of its variables count as secrets,
        // and their source names, is decided by SecretResolver.
        Set<SecretVariable> secretVariables = this.secretResolver.collectSecretVariables(variableContext);

        this.triggerWebhooks(
                secretVariables,
                result,
                parentName,
                parentKey,
                childName,
                childKey,
                version,
                branchName
        );
    }

    /**
     * Selects sources whose trigger type is BUILD or BOTH, or that have no trigger type.
     */
    @Override
    protected WebhookContextType getContextType() {
        return WebhookContextType.BUILD;
    }
}
