// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.v2.build;

public interface CurrentBuildResult extends CurrentResult {
}
