// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build;

public class SimpleLogEntry implements LogEntry {
    private final String log;

    public SimpleLogEntry(String log) {
        this.log = log;
    }

    @Override
    public String getLog() {
        return log;
    }

    @Override
    public String getUnstyledLog() {
        return log;
    }
}
