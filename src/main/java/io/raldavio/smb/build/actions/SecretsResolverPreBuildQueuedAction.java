/*
 * Runs secret resolution for a plan build before it is queued. Bamboo hands the build context to
 * init, and call then resolves secrets on that stored context and returns it. getBuildTuple finds
 * the plan by its typed key and uses the plan's key and its first child item's key as the lookup
 * pair.
 */
package io.raldavio.smb.build.actions;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.buildqueue.manager.CustomPreBuildQueuedAction;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.raldavio.smb.models.common.BuildTuple;
import io.raldavio.smb.models.common.KeyedItemParent;
import io.raldavio.smb.services.PluginContainerManager;
import io.raldavio.smb.services.ProjectService;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.VariableParser;
import io.raldavio.smb.utils.exceptions.ResolveSecretException;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Handles Pre-Build actions for the job
 */
public class SecretsResolverPreBuildQueuedAction extends SecretsResolverBaseAction implements CustomPreBuildQueuedAction {

    /**
     * Assigned in init and read by call and getBuildTuple, so init must run first.
     */
    private BuildContext buildContext;

    @Autowired
    public SecretsResolverPreBuildQueuedAction(@ComponentImport BuildLoggerManager buildLoggerManager, PluginContainerManager pluginContainerManager, SecretResolver secretResolver, VariableParser variableParser) {
        super(buildLoggerManager, pluginContainerManager, secretResolver, variableParser);
    }


    @Override
    public void init(@NotNull BuildContext buildContext) {
        this.buildContext = buildContext;
    }


    @Override
    @NotNull
    public BuildContext call() {
        try {
            // The cast holds because resolve returns the same BuildContext it was given.
            buildContext = (BuildContext) resolve(buildContext);
        } catch (ResolveSecretException ex) {
            // A ResolveSecretException becomes an error on the context instead of propagating, and
            // call still returns the context.
            buildContext.getErrorCollection().addErrorMessage(ex.getMessage(), ex);
        }
        return buildContext;
    }

    @Override
    protected BuildTuple getBuildTuple() {
        ProjectService projectService = pluginContainerManager.getComponent("projectService", ProjectService.class);
        if (projectService == null) {
            throw new RuntimeException("ProjectService not resolvable");
        }

        PlanKey typedPlanKey = buildContext.getTypedPlanKey();
        KeyedItemParent item = projectService.getBuildByKey(typedPlanKey.getKey());

        String parentKey = item.getKey();
        // Only the first child item is used; an empty item list would throw
        // IndexOutOfBoundsException here.
        String childKey = item.getItems().get(0).getKey();

        return new BuildTuple(parentKey, childKey);
    }
}
