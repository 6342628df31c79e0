// Stand-in for Bamboo running one build of a job: its BuildContext, the preBuildQueuedAction module on the server,
// the preBuildAction module on the agent, the script's log lines, then ChainCompletedEvent for the job's chain.
package stubs.bamboo;

import com.atlassian.bamboo.build.CustomPreBuildAction;
import com.atlassian.bamboo.buildqueue.manager.CustomPreBuildQueuedAction;
import com.atlassian.bamboo.builder.BuildState;
import com.atlassian.bamboo.event.ChainCompletedEvent;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.cache.ImmutableJob;
import com.atlassian.bamboo.plan.cache.ImmutablePlan;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.CurrentBuildResult;

import java.util.Map;

public class HostBuild extends HostRun {
    private final ImmutablePlan plan;

    HostBuild(BambooHost host, ImmutablePlan plan, int buildNumber, Map<String, String> variables) {
        super(host, new Context(plan.getPlanKey(), buildNumber, variables));
        this.plan = plan;
    }

    @Override
    public void queue() {
        CustomPreBuildQueuedAction action = host.module("preBuildQueuedAction", CustomPreBuildQueuedAction.class);
        if (action != null) {
            action.init(getContext());
            call(action);
        }
    }

    @Override
    public void agent() {
        CustomPreBuildAction action = host.module("preBuildAction", CustomPreBuildAction.class);
        if (action != null) {
            action.init(getContext());
            call(action);
        }
    }

    @Override
    public void complete() {
        boolean successful = finish() == BuildState.SUCCESS;
        PlanKey chainKey = plan instanceof ImmutableJob job ? job.getParent().getPlanKey() : plan.getPlanKey();
        // Each job build publishes ChainCompletedEvent for its parent chain, with success judged
        // by this job's result alone, whereas Bamboo publishes it once after the whole chain has
        // finished.
        host.publish(new ChainCompletedEvent(chainKey, () -> successful, getContext()));
    }

    @Override
    public BuildContext getContext() {
        return (Context) context;
    }

    private static class Context extends RunContext implements BuildContext {
        private final PlanKey planKey;
        private final int buildNumber;

        Context(PlanKey planKey, int buildNumber, Map<String, String> variables) {
            super(planKey.getKey() + "-" + buildNumber, variables);
            this.planKey = planKey;
            this.buildNumber = buildNumber;
        }

        @Override
        public PlanKey getTypedPlanKey() {
            return planKey;
        }

        @Override
        public int getBuildNumber() {
            return buildNumber;
        }

        @Override
        public CurrentBuildResult getBuildResult() {
            return this;
        }
    }
}
