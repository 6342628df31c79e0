// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.plan;

public final class PlanKeys {
    private PlanKeys() {
    }

    public static PlanKey getPlanKey(String planKey) {
        if (planKey == null || planKey.isBlank()) {
            throw new IllegalArgumentException("Invalid plan key: " + planKey);
        }
        return new SimplePlanKey(planKey);
    }

    private record SimplePlanKey(String key) implements PlanKey {
        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
