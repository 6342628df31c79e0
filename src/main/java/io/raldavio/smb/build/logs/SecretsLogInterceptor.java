/*
 * Implements Bamboo's LogInterceptor for the build logs it is attached to. Both intercept
 * callbacks have empty bodies, so each log entry passes through without any change.
 */
package io.raldavio.smb.build.logs;

import com.atlassian.bamboo.build.LogEntry;
import com.atlassian.bamboo.build.logger.LogInterceptor;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class SecretsLogInterceptor implements LogInterceptor {
    private final static Logger logger = Logger.getLogger(SecretsLogInterceptor.class);

    public SecretsLogInterceptor() {
    }

    @Override
    public void intercept(@NotNull LogEntry logEntry) {
    }

    @Override
    public void interceptError(@NotNull LogEntry logEntry) {
    }
}
