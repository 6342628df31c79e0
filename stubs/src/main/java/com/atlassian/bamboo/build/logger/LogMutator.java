// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build.logger;

import com.atlassian.bamboo.build.LogEntry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogMutator {
    @Nullable
    LogEntry mutate(@NotNull LogEntry logEntry);
}
