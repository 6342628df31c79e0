// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.environments;

public interface Environment {
    long getId();

    String getName();

    long getDeploymentProjectId();
}
