/*
 * Resolves secret variables for a queued build. init stores the build context and clears the done
 * flag. call then runs the base class's resolve once and returns the context, and later calls
 * return the stored context untouched. getBuildTuple turns the plan key into a parent and child
 * key pair, looked up through the project service, which keys the secret fetch.
 */
package io.raldavio.smb.build.actions.queued;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.buildqueue.manager.CustomPreBuildQueuedAction;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.raldavio.smb.build.actions.queued.base.SecretsResolverPreQueuedAction;
import io.raldavio.smb.models.common.BuildTuple;
import io.raldavio.smb.models.common.KeyedItemParent;
import io.raldavio.smb.services.ProjectService;
import io.raldavio.smb.services.SecretManager;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.SettingManager;
import io.raldavio.smb.services.VariableParser;
import io.raldavio.smb.utils.exceptions.ResolveSecretException;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

public class SecretsResolverPreBuildQueuedAction extends SecretsResolverPreQueuedAction implements CustomPreBuildQueuedAction {
    private final ProjectService projectService;

    private BuildContext buildContext;
    /**
     * Cleared by init and set after the first call, even when resolving failed, so one init leads
     * to at most one resolve.
     */
    private boolean isResolved;

    @Autowired
    public SecretsResolverPreBuildQueuedAction(
            @ComponentImport BuildLoggerManager buildLoggerManager,
            SecretResolver secretResolver,
            SecretManager secretManager,
            SettingManager settingManager,
            VariableParser variableParser,
            ProjectService projectService
    ) {
        super(buildLoggerManager, secretResolver, secretManager, variableParser, settingManager);
        this.projectService = projectService;
    }

    @Override
    public void init(@NotNull BuildContext context) {
        buildContext = context;
        isResolved = false;
    }

    @Override
    @NotNull
    public BuildContext call() {
        if (isResolved) {
            return buildContext;
        }
        try {
            // resolve returns the same context it was given on every path, so the cast gives back
            // this BuildContext.
            buildContext = (BuildContext) resolve(buildContext);
        } catch (ResolveSecretException ex) {
            // A ResolveSecretException is not rethrown; its message and cause are added to the
            // context's error collection.
            buildContext.getErrorCollection().addErrorMessage(ex.getMessage(), ex);
        }
        isResolved = true;
        return buildContext;
    }

    @Override
    protected BuildTuple getBuildTuple() {
        PlanKey typedPlanKey = buildContext.getTypedPlanKey();
        KeyedItemParent item = projectService.getBuildByKey(typedPlanKey.getKey());
        String parentKey = item.getKey();
        // Uses only the first child item; an empty item list makes get(0) throw
        // IndexOutOfBoundsException.
        String childKey = item.getItems().get(0).getKey();
        return new BuildTuple(parentKey, childKey);
    }
}
