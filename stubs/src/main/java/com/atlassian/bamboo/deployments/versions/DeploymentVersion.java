// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.versions;

public interface DeploymentVersion {
    String getName();

    String getPlanBranchName();
}
