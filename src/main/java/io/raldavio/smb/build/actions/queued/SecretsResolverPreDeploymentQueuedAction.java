/*
 * Resolves secret variables for a queued deployment, keying the secret lookup by deployment
 * project ID and environment ID. execute stores the context and runs the base class's resolve. A
 * ResolveSecretException is recorded in the context's error collection instead of being thrown.
 */
package io.raldavio.smb.build.actions.queued;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.deployments.plugins.PreDeploymentQueuedAction;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.raldavio.smb.build.actions.queued.base.SecretsResolverPreQueuedAction;
import io.raldavio.smb.models.common.BuildTuple;
import io.raldavio.smb.services.SecretManager;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.SettingManager;
import io.raldavio.smb.services.VariableParser;
import io.raldavio.smb.utils.exceptions.ResolveSecretException;

import org.jetbrains.annotations.NotNull;

public class SecretsResolverPreDeploymentQueuedAction extends SecretsResolverPreQueuedAction implements PreDeploymentQueuedAction {

    private DeploymentContext deploymentContext;
    /**
     * Set after the first execute and never cleared, so later execute calls on this instance
     * return at once.
     */
    private boolean isResolved;

    public SecretsResolverPreDeploymentQueuedAction(
            @ComponentImport BuildLoggerManager buildLoggerManager,
            SecretResolver secretResolver,
            SecretManager secretManager,
            VariableParser variableParser,
            SettingManager settingManager
    ) {
        super(buildLoggerManager, secretResolver, secretManager, variableParser, settingManager);
    }

    @Override
    public void execute(@NotNull DeploymentContext deploymentContext) {
        if (isResolved) {
            return;
        }
        // Must be stored before resolve, because resolve calls getBuildTuple, which reads this
        // field.
        this.deploymentContext = deploymentContext;

        try {
            resolve(deploymentContext);
        } catch (ResolveSecretException ex) {
            deploymentContext.getErrorCollection().addErrorMessage(ex.getMessage(), ex);
        }
        isResolved = true;
    }

    @Override
    protected BuildTuple getBuildTuple() {
        // Both IDs become decimal strings, so project 12 and environment 34 give the tuple ("12",
        // "34").
        String parentKey = Long.toString(deploymentContext.getDeploymentProjectId());
        String childKey = Long.toString(deploymentContext.getEnvironmentId());
        return new BuildTuple(parentKey, childKey);
    }
}
