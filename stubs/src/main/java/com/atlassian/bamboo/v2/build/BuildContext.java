// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.plan.PlanKey;

public interface BuildContext extends CommonContext {
    PlanKey getTypedPlanKey();

    int getBuildNumber();

    CurrentBuildResult getBuildResult();
}
