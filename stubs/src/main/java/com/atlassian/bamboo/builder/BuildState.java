// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.builder;

public enum BuildState {
    UNKNOWN("Unknown"),
    SUCCESS("Successful"),
    FAILED("Failed");

    private final String state;

    BuildState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return state;
    }
}
