// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.event;

import com.atlassian.bamboo.chains.ChainExecution;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.v2.build.BuildContext;

public class ChainCompletedEvent {
    private final PlanKey planKey;
    private final ChainExecution chainExecution;
    private final BuildContext buildContext;

    public ChainCompletedEvent(PlanKey planKey, ChainExecution chainExecution, BuildContext buildContext) {
        this.planKey = planKey;
        this.chainExecution = chainExecution;
        this.buildContext = buildContext;
    }

    public PlanKey getPlanKey() {
        return planKey;
    }

    public ChainExecution getChainExecution() {
        return chainExecution;
    }

    public BuildContext getBuildContext() {
        return buildContext;
    }
}
