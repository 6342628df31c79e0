// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build;

public interface LogEntry {
    String getLog();

    String getUnstyledLog();
}
