// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.projects.service;

import com.atlassian.bamboo.deployments.projects.DeploymentProject;

public interface DeploymentProjectService {
    DeploymentProject getDeploymentProject(long id);
}
