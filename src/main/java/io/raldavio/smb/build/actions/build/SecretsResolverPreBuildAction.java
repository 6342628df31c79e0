/*
 * Runs as a Bamboo pre-build action. Bamboo hands it the build context through init. call then
 * looks up the build logger for that context's result key, registers the base class's log mutator,
 * and returns the same context unchanged. It resolves no secrets itself and only touches logging.
 */
package io.raldavio.smb.build.actions.build;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.CustomPreBuildAction;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.raldavio.smb.build.actions.build.base.SecretsResolverPreAction;
import io.raldavio.smb.services.VariableParser;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;

public class SecretsResolverPreBuildAction extends SecretsResolverPreAction implements CustomPreBuildAction {
    private static final Logger logger = Logger.getLogger(SecretsResolverPreBuildAction.class);

    private final BuildLoggerManager buildLoggerManager;

    /**
     * Set by init and read by call, so init must run first; a call on a fresh instance would
     * dereference null.
     */
    private BuildContext buildContext;

    @Autowired
    public SecretsResolverPreBuildAction(
            @ComponentImport BuildLoggerManager buildLoggerManager,
            VariableParser variableParser
    ) {
        super(variableParser);
        this.buildLoggerManager = buildLoggerManager;
    }

    @Override
    @Nullable
    public ErrorCollection validate(BuildConfiguration buildConfiguration) {
        // Adds no configuration checks; null is returned rather than an error collection.
        return null;
    }

    @Override
    public void init(@NotNull BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    @Override
    @NotNull
    public BuildContext call() {
        VariableContext variableContext = buildContext.getVariableContext();
        ResultKey resultKey = buildContext.getResultKey();
        // The logger is found by the result key, so the mutator is attached to the logger of this
        // exact build result.
        BuildLogger buildLogger = buildLoggerManager.getLogger(resultKey);

        logger.debug("Ensuring log obfuscation");
        ensureLogObfuscation(buildLogger, variableContext);

        return buildContext;
    }
}
