// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.plugins;

import com.atlassian.bamboo.deployments.execution.DeploymentContext;

import org.jetbrains.annotations.NotNull;

public interface PreDeploymentQueuedAction {
    void execute(@NotNull DeploymentContext deploymentContext);
}
