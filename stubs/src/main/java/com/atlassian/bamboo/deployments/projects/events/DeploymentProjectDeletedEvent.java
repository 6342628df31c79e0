// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.projects.events;

public class DeploymentProjectDeletedEvent {
    private final long deploymentProjectId;

    public DeploymentProjectDeletedEvent(long deploymentProjectId) {
        this.deploymentProjectId = deploymentProjectId;
    }

    public long getDeploymentProjectId() {
        return deploymentProjectId;
    }
}
