// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build.logger;

import com.atlassian.bamboo.build.LogEntry;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogMutatorStack implements LogMutator, Iterable<LogMutator> {
    private final List<LogMutator> mutators = new CopyOnWriteArrayList<>();

    public void add(@NotNull LogMutator mutator) {
        mutators.add(mutator);
    }

    @Override
    @Nullable
    public LogEntry mutate(@NotNull LogEntry logEntry) {
        LogEntry entry = logEntry;
        for (LogMutator mutator : mutators) {
            entry = mutator.mutate(entry);
            if (entry == null) {
                return null;
            }
        }
        return entry;
    }

    @Override
    public Iterator<LogMutator> iterator() {
        return mutators.iterator();
    }
}
