// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build.logger;

import com.atlassian.bamboo.build.LogEntry;
import com.atlassian.bamboo.build.SimpleLogEntry;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BuildLoggerImpl implements BuildLogger {
    private final LogInterceptorStack interceptorStack = new LogInterceptorStack();
    private final LogMutatorStack mutatorStack = new LogMutatorStack();
    private final List<LogEntry> buildLog = new ArrayList<>();
    private final List<LogEntry> errorLog = new ArrayList<>();

    @Override
    public String addBuildLogEntry(@NotNull String logString) {
        return addBuildLogEntry(new SimpleLogEntry(logString));
    }

    @Override
    public String addErrorLogEntry(String logString) {
        return addErrorLogEntry(new SimpleLogEntry(logString));
    }

    public String addBuildLogEntry(@NotNull LogEntry logEntry) {
        LogEntry entry = mutatorStack.mutate(logEntry);
        if (entry == null) {
            return null;
        }
        synchronized (this) {
            buildLog.add(entry);
        }
        interceptorStack.intercept(entry);
        return entry.getUnstyledLog();
    }

    public String addErrorLogEntry(@NotNull LogEntry logEntry) {
        LogEntry entry = mutatorStack.mutate(logEntry);
        if (entry == null) {
            return null;
        }
        synchronized (this) {
            buildLog.add(entry);
            errorLog.add(entry);
        }
        interceptorStack.interceptError(entry);
        return entry.getUnstyledLog();
    }

    // the copy sent to the remote agent's log: here the agent shares this log, which holds the entry already
    public String addRemoteErrorLogEntry(@NotNull LogEntry logEntry, boolean needToPersistOnTarget, boolean addedAfterLogSpoolClosed) {
        return logEntry.getUnstyledLog();
    }

    @Override
    @NotNull
    public LogInterceptorStack getInterceptorStack() {
        return interceptorStack;
    }

    @Override
    @NotNull
    public LogMutatorStack getMutatorStack() {
        return mutatorStack;
    }

    public synchronized List<LogEntry> getBuildLog() {
        return new ArrayList<>(buildLog);
    }

    public synchronized List<LogEntry> getErrorLog() {
        return new ArrayList<>(errorLog);
    }
}
