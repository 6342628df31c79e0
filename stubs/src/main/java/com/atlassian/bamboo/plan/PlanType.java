// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.plan;

public enum PlanType {
    CHAIN,
    CHAIN_BRANCH,
    JOB
}
