// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.results;

import com.atlassian.bamboo.builder.BuildState;
import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.versions.DeploymentVersion;

public interface DeploymentResult {
    Environment getEnvironment();

    DeploymentVersion getDeploymentVersion();

    BuildState getDeploymentState();
}
