/*
 * Hides resolved secret values in build log lines. The constructor compares original variables
 * with effective ones by key and keeps the effective value whenever the original held a secret
 * reference. mutate then replaces every occurrence of the kept values in a line with a fixed mask.
 */
package io.raldavio.smb.build.logs;

import com.atlassian.bamboo.build.LogEntry;
import com.atlassian.bamboo.build.SimpleLogEntry;
import com.atlassian.bamboo.build.logger.LogMutator;
import com.atlassian.bamboo.variable.VariableDefinitionIdentifier;

import io.raldavio.smb.services.VariableParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Masks the resolved value of every variable whose original value is a secret reference
 */
public class SecretsLogMutator implements LogMutator {
    private static final String MASK = "********";

    private final List<String> secrets = new ArrayList<>();

    public SecretsLogMutator(VariableParser variableParser, List<VariableDefinitionIdentifier> originalVariables, List<VariableDefinitionIdentifier> effectiveVariables) {
        for (VariableDefinitionIdentifier original : originalVariables) {
            if (!variableParser.isSecretValue(original.getValue())) {
                continue;
            }
            for (VariableDefinitionIdentifier effective : effectiveVariables) {
                String value = effective.getValue();
                // an unresolved reference has no secret value to mask
                if (Objects.equals(effective.getKey(), original.getKey()) && value != null && !value.isEmpty() && !variableParser.isSecretValue(value)) {
                    // Values are replaced in list order, so when one secret contains another the
                    // first added decides the result: secrets "ab" then "abc" turn "abc" into
                    // "********c".
                    secrets.add(value);
                }
            }
        }
    }

    @Override
    @Nullable
    public LogEntry mutate(@NotNull LogEntry logEntry) {
        String log = logEntry.getLog();
        // A null log has nothing to mask and is returned as is.
        if (log == null) {
            return logEntry;
        }
        String masked = log;
        for (String secret : secrets) {
            masked = masked.replace(secret, MASK);
        }
        // An unchanged line keeps its original entry; a masked one becomes a new SimpleLogEntry
        // built from the masked text alone.
        return masked.equals(log) ? logEntry : new SimpleLogEntry(masked);
    }
}
