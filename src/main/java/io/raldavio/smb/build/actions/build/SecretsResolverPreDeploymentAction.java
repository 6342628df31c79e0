/*
 * Does the same log-mutator registration for deployments. Bamboo passes the deployment context
 * straight to execute, which fetches the logger for that result key and adds the mutator. Unlike
 * the build variant, it keeps no context between calls and returns nothing.
 */
package io.raldavio.smb.build.actions.build;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.deployments.CustomPreDeploymentAction;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.raldavio.smb.build.actions.build.base.SecretsResolverPreAction;
import io.raldavio.smb.services.VariableParser;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

public class SecretsResolverPreDeploymentAction extends SecretsResolverPreAction implements CustomPreDeploymentAction {
    private static final Logger logger = Logger.getLogger(SecretsResolverPreDeploymentAction.class);

    /**
     * Used only to look up the logger for each deployment's result key.
     */
    private final BuildLoggerManager buildLoggerManager;

    @Autowired
    public SecretsResolverPreDeploymentAction(
            @ComponentImport BuildLoggerManager buildLoggerManager,
            VariableParser variableParser
    ) {
        super(variableParser);
        this.buildLoggerManager = buildLoggerManager;
    }

    @Override
    public void execute(@NotNull DeploymentContext deploymentContext) {
        VariableContext variableContext = deploymentContext.getVariableContext();
        ResultKey resultKey = deploymentContext.getResultKey();
        // Variables and logger both come from the same deployment context, so the mutator is built
        // from the variables of the run whose logger it is attached to.
        BuildLogger buildLogger = buildLoggerManager.getLogger(resultKey);

        logger.debug("Ensuring log obfuscation");
        ensureLogObfuscation(buildLogger, variableContext);
    }
}
