// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.event;

import com.atlassian.bamboo.plan.PlanKey;

public class MultipleChainsDeletedEvent {
    private final Iterable<PlanKey> planKeys;

    public MultipleChainsDeletedEvent(Iterable<PlanKey> planKeys) {
        this.planKeys = planKeys;
    }

    public Iterable<PlanKey> getPlanKeys() {
        return planKeys;
    }
}
