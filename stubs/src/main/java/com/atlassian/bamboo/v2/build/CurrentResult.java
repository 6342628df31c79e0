// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.builder.BuildState;

import java.util.Map;

public interface CurrentResult {
    void setBuildState(BuildState buildState);

    Map<String, String> getCustomBuildData();
}
