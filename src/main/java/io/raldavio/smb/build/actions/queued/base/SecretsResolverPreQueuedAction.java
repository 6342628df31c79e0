/*
 * Shared resolve step for queued builds and deployments. It collects secret variables from the
 * context and fetches their values for the subclass's parent and child keys. It then logs any that
 * failed, and either fails the result or stores the resolved values and registers the log mutator.
 * Subclasses supply only getBuildTuple and decide when resolve runs. Every path returns the same
 * context object it received, changed in place.
 */
package io.raldavio.smb.build.actions.queued.base;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.SimpleLogEntry;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.build.logger.BuildLoggerImpl;
import com.atlassian.bamboo.builder.BuildState;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.bamboo.variable.VariableContext;

import io.raldavio.smb.build.actions.base.SecretsResolverBaseAction;
import io.raldavio.smb.models.common.BuildTuple;
import io.raldavio.smb.models.common.SecretWrapper;
import io.raldavio.smb.models.domain.secret.SecretVariable;
import io.raldavio.smb.services.SecretManager;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.SettingManager;
import io.raldavio.smb.services.VariableParser;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class SecretsResolverPreQueuedAction extends SecretsResolverBaseAction {
    private static final Logger logger = Logger.getLogger(SecretsResolverPreQueuedAction.class);

// ------------------------------ FIELDS ------------------------------

    protected final BuildLoggerManager buildLoggerManager;

    private final SecretResolver secretResolver;
    private final SecretManager secretManager;

    private final SettingManager settingManager;

    protected SecretsResolverPreQueuedAction(
            BuildLoggerManager buildLoggerManager,
            SecretResolver secretResolver,
            SecretManager secretManager,
            VariableParser variableParser,
            SettingManager settingManager
    ) {
        super(variableParser);

        this.buildLoggerManager = buildLoggerManager;
        this.secretResolver = secretResolver;
        this.secretManager = secretManager;
        this.settingManager = settingManager;
    }

// -------------------------- OTHER METHODS --------------------------

    protected abstract BuildTuple getBuildTuple();

    /**
     * Returns early, leaving the variables untouched, when nothing is collected, when the fetch
     * yields null, when the build is failed, or when no variable resolved.
     */
    protected CommonContext resolve(CommonContext context) {
        VariableContext variableContext = context.getVariableContext();
        ResultKey resultKey = context.getResultKey();
        BuildLogger buildLogger = buildLoggerManager.getLogger(resultKey);

        buildLogger.addBuildLogEntry("(SMB) Resolving secrets...");

        // Collect the secret variables of the variable context
        Set<SecretVariable> unresolvedSecretVariables = secretResolver.collectSecretVariables(variableContext);
        if (unresolvedSecretVariables.isEmpty()) {
            buildLogger.addBuildLogEntry("(SMB) No secrets to resolve");
            return context;
        }

        // Resolve secret variables
        SecretWrapper secretWrapper = fetchSecrets(unresolvedSecretVariables);
        buildLogger.addBuildLogEntry("(SMB) Finished resolving secrets");

        // Where no secret variables were fetched, return context
        Set<SecretVariable> fetchedSecretVariables = secretWrapper.secretVariables;
        // A null set from the secret manager means nothing was fetched, so no errors are logged
        // and nothing is applied.
        if (fetchedSecretVariables == null) {
            return context;
        }

        // Iterate through resolved and unresolved variables to detect any errors
        Set<SecretVariable> resolvedSecretVariables = new HashSet<>();
        boolean hasUnresolvedVariables = false;

        // Example: with three fetched variables and one unresolved, the header line is logged
        // once, then the raw text and error of that one, and the other two are kept for applying.
        for (SecretVariable secretVariable : fetchedSecretVariables) {
            if (secretVariable.isResolved()) {
                resolvedSecretVariables.add(secretVariable);
                continue;
            }

            // Notify build logger of unresolved variables
            if (!hasUnresolvedVariables) {
                // The flag is still false only on the first failure, so the header appears once
                // however many variables fail.
                addErrorLogEntry(buildLogger, "(SMB) Not all secrets could be resolved");
            }

            hasUnresolvedVariables = true;

            addErrorLogEntry(buildLogger, String.format("(SMB) ERROR Variable > %s", secretVariable.getRaw()));
            addErrorLogEntry(buildLogger, String.format("(SMB) ERROR Message  > %s", secretVariable.getError()));
        }

        // Fail build if unresolved variables exist and the setting to fail the build is enabled
        if (hasUnresolvedVariables && secretWrapper.shouldFailBuild) {
            // With the fail setting on, no variable is applied, not even those that did resolve,
            // and the result state is set to FAILED.
            context.getErrorCollection().addErrorMessage("Not all secrets could be resolved.");
            context.getCurrentResult().setBuildState(BuildState.FAILED);
            return context;
        }

        // With the fail setting off, unresolved variables are only logged, and the resolved ones
        // are still applied below.
        if (resolvedSecretVariables.isEmpty()) {
            return context;
        }

        // Store resolved variables
        secretResolver.applySecretVariables(variableContext, resolvedSecretVariables);

        // Replace secret values in the build log
        ensureLogObfuscation(buildLogger, variableContext);

        return context;
    }

    private SecretWrapper fetchSecrets(Set<SecretVariable> unresolvedSecretVariables) {
        // Keys come from the subclass's getBuildTuple, so the subclass must have stored its
        // context before resolve runs.
        BuildTuple buildTuple = getBuildTuple();
        Set<SecretVariable> secretVariables = secretManager.resolveAll(
                unresolvedSecretVariables,
                buildTuple.parentKey,
                buildTuple.childKey
        );
        // The fail-build setting is read here, at fetch time, and carried with the results in the
        // wrapper.
        return new SecretWrapper(settingManager.shouldFailBuild(), secretVariables);
    }

    private void addErrorLogEntry(BuildLogger buildLogger, String logString) {
        buildLogger.addErrorLogEntry(logString);
        // Errors always reach the logger's error log; a BuildLoggerImpl also gets the same line as
        // a remote error entry.
        if (buildLogger instanceof BuildLoggerImpl buildLoggerImpl) {
            buildLoggerImpl.addRemoteErrorLogEntry(new SimpleLogEntry(logString), true, true);
        }
    }
}
