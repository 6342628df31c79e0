/*
 * Runs secret resolution for a deployment environment before it is queued. execute stores the
 * context and resolves secrets on it in place, which is why resolve's return value is ignored. The
 * lookup pair is the deployment project id and environment id as decimal strings; for example, ids
 * 42 and 7 give "42" and "7".
 */
package io.raldavio.smb.build.actions;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.deployments.plugins.PreDeploymentQueuedAction;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.raldavio.smb.models.common.BuildTuple;
import io.raldavio.smb.services.PluginContainerManager;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.VariableParser;
import io.raldavio.smb.utils.exceptions.ResolveSecretException;

import org.jetbrains.annotations.NotNull;

/**
 * Handles Pre-Deployment actions for the Deployment Environment Plans.
 */
public class SecretsResolverPreDeploymentQueuedAction extends SecretsResolverBaseAction implements PreDeploymentQueuedAction {
    private DeploymentContext deploymentContext;


    public SecretsResolverPreDeploymentQueuedAction(@ComponentImport BuildLoggerManager buildLoggerManager, PluginContainerManager pluginContainerManager, SecretResolver secretResolver, VariableParser variableParser) {
        super(buildLoggerManager, pluginContainerManager, secretResolver, variableParser);
    }

    @Override
    public void execute(@NotNull DeploymentContext deploymentContext) {
        // Must be stored before resolve, because getBuildTuple reads it while resolve is running.
        this.deploymentContext = deploymentContext;
        try {
            resolve(deploymentContext);
        } catch (ResolveSecretException ex) {
            // Resolution errors are recorded on the deployment context instead of thrown.
            deploymentContext.getErrorCollection().addErrorMessage(ex.getMessage(), ex);
        }
    }

    @Override
    protected BuildTuple getBuildTuple() {
        String parentKey = Long.toString(deploymentContext.getDeploymentProjectId());
        String childKey = Long.toString(deploymentContext.getEnvironmentId());
        return new BuildTuple(parentKey, childKey);
    }
}
