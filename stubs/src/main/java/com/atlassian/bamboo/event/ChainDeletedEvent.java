// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.event;

import com.atlassian.bamboo.plan.PlanKey;

public class ChainDeletedEvent {
    private final PlanKey planKey;

    public ChainDeletedEvent(PlanKey planKey) {
        this.planKey = planKey;
    }

    public PlanKey getPlanKey() {
        return planKey;
    }
}
