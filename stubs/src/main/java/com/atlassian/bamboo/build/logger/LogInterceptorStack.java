// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build.logger;

import com.atlassian.bamboo.build.LogEntry;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public class LogInterceptorStack implements LogInterceptor, Iterable<LogInterceptor> {
    private final List<LogInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public void add(@NotNull LogInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void intercept(@NotNull LogEntry logEntry) {
        for (LogInterceptor interceptor : interceptors) {
            interceptor.intercept(logEntry);
        }
    }

    @Override
    public void interceptError(@NotNull LogEntry logEntry) {
        for (LogInterceptor interceptor : interceptors) {
            interceptor.interceptError(logEntry);
        }
    }

    @Override
    public Iterator<LogInterceptor> iterator() {
        return interceptors.iterator();
    }
}
