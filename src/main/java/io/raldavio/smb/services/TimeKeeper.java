/*
 * Declares the current UTC time as an Instant, as milliseconds, or as formatted strings.
 */
package io.raldavio.smb.services;

import java.time.Instant;

public interface TimeKeeper {
    Instant utcNow();

    long utcNowMs();

    String iso8601Now();

    String basicDateNow();
}
