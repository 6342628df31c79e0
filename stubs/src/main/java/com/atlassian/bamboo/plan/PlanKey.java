// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.plan;

public interface PlanKey {
    String getKey();
}
