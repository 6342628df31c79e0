// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.project;

public interface ProjectManager {
    Project getProjectByKey(String projectKey);
}
