// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.plan.cache;

import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanType;
import com.atlassian.bamboo.project.Project;

public interface ImmutablePlan {
    PlanKey getPlanKey();

    PlanType getPlanType();

    String getName();

    String getBuildName();

    Project getProject();

    ImmutablePlan getMaster();
}
