// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.event;

public class ProjectDeletedEvent {
    private final String projectKey;

    public ProjectDeletedEvent(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getProjectKey() {
        return projectKey;
    }
}
