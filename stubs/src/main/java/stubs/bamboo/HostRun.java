// Stand-in for what Bamboo keeps of one build or deployment while it runs: its context (variables, result key, state,
// custom data, errors), its build log, and the steps the host takes (queue, agent, the script's lines, completion).
package stubs.bamboo;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.LogEntry;
import com.atlassian.bamboo.build.logger.BuildLoggerImpl;
import com.atlassian.bamboo.builder.BuildState;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.bamboo.v2.build.CurrentBuildResult;
import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.bamboo.variable.VariableDefinitionContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HostRun {
    private static final Pattern BAMBOO_VARIABLE = Pattern.compile("\\$\\{bamboo\\.([^}]+)}");

    final BambooHost host;
    final RunContext context;
    private final BuildLoggerImpl logger;

    HostRun(BambooHost host, RunContext context) {
        this.host = host;
        this.context = context;
        this.logger = host.getBean(HostBuildLoggerManager.class).getLogger(context.getResultKey());
    }

    /** The step run on the server when the build or deployment is queued. */
    public abstract void queue();

    /** The step run on the agent before the tasks. */
    public abstract void agent();

    /** Marks the run successful unless it failed, records it, and publishes its completion event. */
    public abstract void complete();

    public abstract CommonContext getContext();

    /** Logs the lines a script prints, each ${bamboo.KEY} replaced by the effective variable KEY. */
    public void log(List<String> lines) {
        Map<String, VariableDefinitionContext> variables = context.getEffectiveVariables();
        for (String line : lines) {
            logger.addBuildLogEntry(BAMBOO_VARIABLE.matcher(line).replaceAll(match -> {
                VariableDefinitionContext variable = variables.get(match.group(1));
                return Matcher.quoteReplacement(variable == null ? match.group() : variable.getValue());
            }));
        }
    }

    /** queue, agent, log the lines, complete. */
    public void run(List<String> lines) {
        queue();
        agent();
        log(lines);
        complete();
    }

    /** The kept log lines, as the logger's mutators left them. */
    public List<String> getLog() {
        return logger.getBuildLog().stream().map(LogEntry::getLog).toList();
    }

    public BuildState getState() {
        return context.state;
    }

    public List<String> getErrors() {
        return List.copyOf(context.errors);
    }

    static void call(Callable<?> action) {
        try {
            action.call();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    BuildState finish() {
        if (context.state != BuildState.FAILED) {
            context.state = BuildState.SUCCESS;
        }
        return context.state;
    }

    record Key(String key) implements ResultKey {
        @Override
        public String toString() {
            return key;
        }
    }

    /** The parts of Bamboo's build and deployment contexts both kinds of run share. */
    static class RunContext implements CommonContext, VariableContext, ErrorCollection, CurrentBuildResult {
        private final ResultKey resultKey;
        private final Map<String, VariableDefinitionContext> original = new LinkedHashMap<>();
        private final Map<String, VariableDefinitionContext> local = new LinkedHashMap<>();
        private final Map<String, String> customBuildData = new LinkedHashMap<>();
        private final List<String> errors = new ArrayList<>();
        private BuildState state = BuildState.UNKNOWN;

        RunContext(String resultKey, Map<String, String> variables) {
            this.resultKey = new Key(resultKey);
            variables.forEach((key, value) -> original.put(key, new HostCatalog.Variable(key, value)));
        }

        @Override
        public VariableContext getVariableContext() {
            return this;
        }

        @Override
        public ResultKey getResultKey() {
            return resultKey;
        }

        @Override
        public ErrorCollection getErrorCollection() {
            return this;
        }

        @Override
        public CurrentBuildResult getCurrentResult() {
            return this;
        }

        @Override
        public Map<String, VariableDefinitionContext> getOriginalVariables() {
            return new LinkedHashMap<>(original);
        }

        @Override
        public Map<String, VariableDefinitionContext> getEffectiveVariables() {
            Map<String, VariableDefinitionContext> effective = new LinkedHashMap<>(original);
            effective.putAll(local);
            return effective;
        }

        @Override
        public void addLocalVariable(String key, String value) {
            local.put(key, new HostCatalog.Variable(key, value));
        }

        @Override
        public void addErrorMessage(String error) {
            errors.add(error);
        }

        @Override
        public void addErrorMessage(String error, Throwable throwable) {
            errors.add(error);
        }

        @Override
        public void setBuildState(BuildState buildState) {
            state = buildState;
        }

        @Override
        public Map<String, String> getCustomBuildData() {
            return customBuildData;
        }
    }
}
