// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments;

import com.atlassian.bamboo.deployments.execution.DeploymentContext;

import org.jetbrains.annotations.NotNull;

public interface CustomPreDeploymentAction {
    void execute(@NotNull DeploymentContext deploymentContext);
}
