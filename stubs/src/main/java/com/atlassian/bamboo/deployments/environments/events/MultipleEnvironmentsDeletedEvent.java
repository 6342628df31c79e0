// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.environments.events;

import java.util.List;

public class MultipleEnvironmentsDeletedEvent {
    private final List<Long> deletedEnvironmentIds;

    public MultipleEnvironmentsDeletedEvent(List<Long> deletedEnvironmentIds) {
        this.deletedEnvironmentIds = deletedEnvironmentIds;
    }

    public List<Long> getDeletedEnvironmentIds() {
        return deletedEnvironmentIds;
    }
}
