// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.plan.cache;

public interface ImmutableJob extends ImmutablePlan {
    ImmutableChain getParent();
}
