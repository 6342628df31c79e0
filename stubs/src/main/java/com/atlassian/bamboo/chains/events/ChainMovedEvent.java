// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.chains.events;

import com.atlassian.bamboo.plan.PlanKey;

public class ChainMovedEvent {
    private final PlanKey originalPlanKey;
    private final PlanKey newPlanKey;

    public ChainMovedEvent(PlanKey originalPlanKey, PlanKey newPlanKey) {
        this.originalPlanKey = originalPlanKey;
        this.newPlanKey = newPlanKey;
    }

    public PlanKey getOriginalPlanKey() {
        return originalPlanKey;
    }

    public PlanKey getNewPlanKey() {
        return newPlanKey;
    }
}
