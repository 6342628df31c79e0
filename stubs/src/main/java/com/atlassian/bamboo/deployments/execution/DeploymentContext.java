// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.execution;

import com.atlassian.bamboo.v2.build.CommonContext;

public interface DeploymentContext extends CommonContext {
    long getDeploymentProjectId();

    long getEnvironmentId();
}
