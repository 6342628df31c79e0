// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.results.service;

import com.atlassian.bamboo.deployments.results.DeploymentResult;

public interface DeploymentResultService {
    DeploymentResult getDeploymentResult(long deploymentResultId);
}
