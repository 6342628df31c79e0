/*
 * Shared base for source clients. It holds the required Serializer, turns a service's error body
 * into a typed object when that body parses, and repeats a REST call with growing pauses until it
 * succeeds. Subclasses use tryParseError to build failure messages and use the serializer directly
 * for successful bodies.
 */
package io.raldavio.smb.sources.base;

import com.google.common.base.Preconditions;

import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.services.Serializer;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class BaseSourceClient {
    private static final Logger logger = Logger.getLogger(BaseSourceClient.class);

    protected final Serializer serializer;

    protected BaseSourceClient(Serializer serializer) {

        Preconditions.checkNotNull(serializer);

        this.serializer = serializer;
    }

    /**
     * Returns null for null or empty input, and also when deserialization throws; the exception is
     * only logged, so callers must fall back to the raw body.
     */
    protected <T> T tryParseError(String input, Class<T> type) {

        if (input == null || input.isEmpty()) return null;

        T error = null;
        try {
            error = this.serializer.deserialize(input, type);
        } catch (Exception ex) {
            logger.error("Unknown error response", ex);
            // obviously will ignore
        }

        return error;
    }

    /**
     * Attempt 0 runs first, then up to three retries after sleeps of 1, 2 and 4 seconds (7 seconds
     * in all); once currentAttempt reaches 3 the fourth response is returned even if it failed.
     */
    protected RestResponse requestWithRetry(RequestExecutor executor) {
        int currentAttempt = 0;
        while (true) {
            RestResponse response = executor.doExecute();
            if (response.isSuccess()) return response;
            if (currentAttempt == 3) return response;

            int sleepTime = calculateSleepTime(currentAttempt);
            haveSomeSleep(sleepTime);

            // if we got here then we need to try again
            currentAttempt++;
        }
    }

    /**
     * Doubles the pause per attempt: attempt 0 gives 1 second, 1 gives 2, 2 gives 4.
     */
    private int calculateSleepTime(int currentAttempt) {
        return 1 * (int) Math.pow(2, currentAttempt);
    }

    private void haveSomeSleep(int seconds) {
        try {
            TimeUnit.SECONDS.sleep(seconds);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can see it; the retry loop itself
            // keeps going.
            Thread.currentThread().interrupt();
        }
    }
}
