// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build.logger;

import org.jetbrains.annotations.NotNull;

public interface BuildLogger {
    String addBuildLogEntry(@NotNull String logString);

    String addErrorLogEntry(String logString);

    @NotNull
    LogInterceptorStack getInterceptorStack();

    @NotNull
    LogMutatorStack getMutatorStack();
}
