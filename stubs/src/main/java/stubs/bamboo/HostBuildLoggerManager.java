// Stand-in for Bamboo's BuildLoggerManager: one BuildLoggerImpl (mutators, interceptors, kept log) per result key.
package stubs.bamboo;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.logger.BuildLoggerImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostBuildLoggerManager implements BuildLoggerManager {
    private final Map<ResultKey, BuildLoggerImpl> loggers = new ConcurrentHashMap<>();

    @Override
    public BuildLoggerImpl getLogger(ResultKey resultKey) {
        return loggers.computeIfAbsent(resultKey, key -> new BuildLoggerImpl());
    }
}
