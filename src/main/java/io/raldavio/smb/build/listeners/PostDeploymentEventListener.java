/*
 * Sends deployment-context webhooks when a Bamboo deployment finishes. The handler loads the
 * deployment result by id and takes the deployment project as the parent and the environment as
 * the child, both keyed by numeric id. It takes the version name and plan branch from the deployed
 * version, and the result from the deployment state. It merges the environment's variables with
 * the global ones from the second lookup, lets SecretResolver pick out the secrets, and passes
 * everything to triggerWebhooks.
 */
package io.raldavio.smb.build.listeners;

import com.atlassian.bamboo.builder.BuildState;
import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.execution.events.DeploymentFinishedEvent;
import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.deployments.results.DeploymentResult;
import com.atlassian.bamboo.deployments.results.service.DeploymentResultService;
import com.atlassian.bamboo.deployments.versions.DeploymentVersion;
import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;

import io.raldavio.smb.LicenseChecker;
import io.raldavio.smb.models.domain.secret.SecretVariable;
import io.raldavio.smb.models.dto.webhook.WebhookContextType;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.ScopeManager;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.TimeKeeper;
import io.raldavio.smb.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("postDeploymentEventListener")
public class PostDeploymentEventListener extends PostBaseEventListener
        implements InitializingBean, DisposableBean {

    private final DeploymentProjectService deploymentProjectService;
    private final DeploymentResultService deploymentResultService;
    private final VariableDefinitionManager variableDefinitionManager;
    private final SecretResolver secretResolver;

    @Autowired
    public PostDeploymentEventListener(
            @BambooImport EventPublisher eventPublisher,
            @BambooImport DeploymentProjectService deploymentProjectService,
            @BambooImport DeploymentResultService deploymentResultService,
            @BambooImport VariableDefinitionManager variableDefinitionManager,
            SourceRepository sourceRepository,
            ScopeManager scopeManager,
            SecretResolver secretResolver,
            RestClient restClient,
            TimeKeeper timeKeeper,
            Serializer serializer,
            LicenseChecker licenseChecker
    ) {
        super(eventPublisher, timeKeeper, sourceRepository, scopeManager, restClient, serializer, licenseChecker);
        this.deploymentProjectService = deploymentProjectService;
        this.deploymentResultService = deploymentResultService;
        this.variableDefinitionManager = variableDefinitionManager;
        this.secretResolver = secretResolver;
    }

    @EventListener
    public void deploymentFinishedEventHandler(@NotNull DeploymentFinishedEvent event) {
        long deploymentResultId = event.getDeploymentResultId();
        DeploymentResult deploymentResult = this.deploymentResultService.getDeploymentResult(deploymentResultId);
        // If the result can no longer be found, the event is dropped silently and no webhook is
        // sent.
        if (deploymentResult == null) {
            return;
        }

        Environment environment = deploymentResult.getEnvironment();
        long deploymentProjectId = environment.getDeploymentProjectId();

        // The parent key is the deployment project id in decimal, the same form
        // ItemDeletedEventListener uses for DEPLOYMENT scopes, so scope checks and deletions refer
        // to the same key.
        String parentKey = Long.toString(environment.getDeploymentProjectId());

        // The child key is the environment id in decimal, matching the ENVIRONMENT scope keys
        // removed on environment deletion.
        String childKey = Long.toString(environment.getId());
        String childName = environment.getName();

        // The environment carries only the project id, so the project name needs a separate lookup
        // through the service.
        DeploymentProject deploymentProject = this.deploymentProjectService.getDeploymentProject(deploymentProjectId);
        String parentName = deploymentProject.getName();

        DeploymentVersion deploymentVersion = deploymentResult.getDeploymentVersion();
        String version = deploymentVersion.getName();
        // Unlike the build listener, a missing plan branch name is passed on as is, with no
        // "master" default.
        String branchName = deploymentVersion.getPlanBranchName();

        BuildState deploymentState = deploymentResult.getDeploymentState();
        // Every deployment state is passed through as its lowercased text, not just success or
        // failure.
        String result = deploymentState.toString().toLowerCase();

        List<VariableDefinition> environmentVariables =
                this.variableDefinitionManager.getDeploymentEnvironmentVariables(environment.getId());
        List<VariableDefinition> globalVariables =
                this.variableDefinitionManager.getGlobalNotOverriddenEnvironmentVariables(environment.getId());

        // Environment variables come first, then the global ones. The combined list can repeat a
        // secret key, which later collapses in the per-source HashSet.
        List<VariableDefinition> allVariables = new ArrayList<>();
        allVariables.addAll(environmentVariables);
        allVariables.addAll(globalVariables);

        Set<SecretVariable> secretVariables = this.secretResolver.collectSecretVariables(Utils.toList(allVariables));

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
     * Selects sources whose trigger type is DEPLOYMENT or BOTH, or that have no trigger type.
     */
    @Override
    protected WebhookContextType getContextType() {
        return WebhookContextType.DEPLOYMENT;
    }
}
