// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.deployments.projects;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.plan.PlanKey;

import java.util.List;

public interface DeploymentProject {
    long getId();

    String getName();

    PlanKey getPlanKey();

    List<Environment> getEnvironments();
}
