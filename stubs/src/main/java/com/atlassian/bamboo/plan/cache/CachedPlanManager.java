// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.plan.cache;

import com.atlassian.bamboo.plan.PlanKey;

public interface CachedPlanManager {
    ImmutablePlan getPlanByKey(PlanKey planKey);
}
