// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.execution.events;

public class DeploymentFinishedEvent {
    private final long deploymentResultId;

    public DeploymentFinishedEvent(long deploymentResultId) {
        this.deploymentResultId = deploymentResultId;
    }

    public long getDeploymentResultId() {
        return deploymentResultId;
    }
}
