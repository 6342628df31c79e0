/*
 * Resolves secret references in a build or deployment's variables before it runs and keeps the
 * build log from showing them. resolve collects the secret variables from the context's
 * VariableContext, then fetches their values through a SecretManager looked up by name, keyed by
 * the BuildTuple from the subclass. It logs each variable that could not be resolved and fails the
 * result if the plugin setting asks for that. Otherwise it writes the resolved values back into
 * the context, removes one custom build data entry, and attaches a log interceptor and a log
 * mutator to the result's logger. Subclasses must have whatever getBuildTuple reads in place
 * before resolve runs.
 */
package io.raldavio.smb.build.actions;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.builder.BuildState;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.bamboo.variable.VariableDefinitionIdentifier;

import io.raldavio.smb.build.logs.SecretsLogInterceptor;
import io.raldavio.smb.build.logs.SecretsLogMutator;
import io.raldavio.smb.models.common.BuildTuple;
import io.raldavio.smb.models.common.SecretWrapper;
import io.raldavio.smb.models.domain.secret.SecretVariable;
import io.raldavio.smb.services.PluginContainerManager;
import io.raldavio.smb.services.SecretManager;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.SettingManager;
import io.raldavio.smb.services.VariableParser;
import io.raldavio.smb.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SecretsResolverBaseAction {
    protected final BuildLoggerManager buildLoggerManager;
    protected final PluginContainerManager pluginContainerManager;
    private final SecretResolver secretResolver;
    private final VariableParser variableParser;


    protected SecretsResolverBaseAction(BuildLoggerManager buildLoggerManager, PluginContainerManager pluginContainerManager, SecretResolver secretResolver, VariableParser variableParser) {
        this.buildLoggerManager = buildLoggerManager;
        this.pluginContainerManager = pluginContainerManager;
        this.secretResolver = secretResolver;
        this.variableParser = variableParser;
    }

    /**
     * Called only from fetchSecrets, partway through resolve; the parent and child keys it returns
     * select where SecretManager.resolveAll looks up secret values.
     */
    protected abstract BuildTuple getBuildTuple();


    /**
     * Mutates the given context in place and returns that same object on every path, so callers
     * may ignore the result or cast it back to their own context type.
     */
    protected CommonContext resolve(CommonContext context) {
        VariableContext variableContext = context.getVariableContext();
        ResultKey resultKey = context.getResultKey();

        BuildLogger buildLogger = buildLoggerManager.getLogger(resultKey);
        buildLogger.addBuildLogEntry("Resolving secrets...");

        // collect all variables with secrets in them
        Set<SecretVariable> unresolvedSecretVariables = secretResolver.collectSecretVariables(variableContext);
        // With no secret variables there is nothing to fetch, and no interceptor or mutator is
        // attached.
        if (unresolvedSecretVariables.isEmpty()) {
            return context;
        }

        // fetch the secret values for the collected variables
        SecretWrapper secretWrapper = fetchSecrets(unresolvedSecretVariables);
        Set<SecretVariable> fetchedSecretVariables = secretWrapper.secretVariables;
        // A null result from resolveAll is treated like an empty one: the context is returned
        // unchanged.
        if (fetchedSecretVariables == null) {
            return context;
        }

        Set<SecretVariable> resolvedSecretVariables = new HashSet<>();
        boolean hasUnresolvedVariables = false;
        // Each variable is sorted into one of two groups; an unresolved one logs an error such as
        // "[RESOLVE ERROR] <raw> => <error>" and marks the run as partial.
        for (SecretVariable secretVariable : fetchedSecretVariables) {
            if (secretVariable.isResolved()) {
                resolvedSecretVariables.add(secretVariable);
            } else {
                hasUnresolvedVariables = true;
                buildLogger.addErrorLogEntry(String.format("[RESOLVE ERROR] %s => %s", secretVariable.getRaw(), secretVariable.getError()));
            }
        }

        // do we need to fail the build?
        if (hasUnresolvedVariables && secretWrapper.shouldFailBuild) {
            context.getErrorCollection().addErrorMessage("Not all secrets could be resolved.");
            context.getCurrentResult().setBuildState(BuildState.FAILED);
            return context;
        }

        // swap the variables in the context and keep the older ones to use for secret sanitation
        if (resolvedSecretVariables.isEmpty()) {
            return context;
        }

        // Only resolved variables are applied. The original and effective variable lists are
        // copied after that, so the mutator works from the context's state with the secrets
        // applied.
        secretResolver.applySecretVariables(variableContext, resolvedSecretVariables);
        List<VariableDefinitionIdentifier> originalVariables = Utils.toList(variableContext.getOriginalVariables());
        List<VariableDefinitionIdentifier> effectiveVariables = Utils.toList(variableContext.getEffectiveVariables());

        // clean up the build key
        Map<String, String> customBuildData = null;

        // The two instanceof checks are independent; a context that matched both would end up with
        // the deployment result's data, because that check runs second.
        if (context instanceof BuildContext) {
            BuildContext buildContext = (BuildContext) context;
            customBuildData = buildContext.getBuildResult().getCustomBuildData();
        }

        if (context instanceof DeploymentContext) {
            DeploymentContext deploymentContext = (DeploymentContext) context;
            customBuildData = deploymentContext.getCurrentResult().getCustomBuildData();
        }

        if (customBuildData != null) {
            customBuildData.remove("io.raldavio.smb.build");
        }

        // add a log interceptor
        SecretsLogInterceptor logInterceptor = new SecretsLogInterceptor();
        // Both hooks go on the logger for this result key, so log entries written after this point
        // pass through them.
        buildLogger.getInterceptorStack().add(logInterceptor);

        // add a log mutator
        SecretsLogMutator logMutator = new SecretsLogMutator(variableParser, originalVariables, effectiveVariables);
        buildLogger.getMutatorStack().add(logMutator);
        return context;
    }

    /**
     * Components are looked up by name at call time. A missing component throws a plain
     * RuntimeException, which the subclasses' ResolveSecretException handlers do not catch.
     */
    private SecretWrapper fetchSecrets(Set<SecretVariable> unresolvedSecretVariables) {
        SecretManager secretManager = pluginContainerManager.getComponent("secretManager", SecretManager.class);
        if (secretManager == null) {
            throw new RuntimeException("SecretManager not resolvable");
        }
        SettingManager settingManager = pluginContainerManager.getComponent("settingManager", SettingManager.class);
        if (settingManager == null) {
            throw new RuntimeException("SettingManager not resolvable");
        }

        BuildTuple buildTuple = getBuildTuple();
        Set<SecretVariable> secretVariables = secretManager.resolveAll(unresolvedSecretVariables, buildTuple.parentKey, buildTuple.childKey);
        // The fail-build setting is read on each fetch, so changing it affects the next resolve
        // without a restart.
        return new SecretWrapper(settingManager.shouldFailBuild(), secretVariables);
    }

}
