/*
 * Supplies the current instant and its string forms, each derived from utcNow.
 */
package io.raldavio.smb.services.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;

import io.raldavio.smb.services.TimeKeeper;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

@BambooComponent("timeKeeper")
public class TimeKeeperImpl implements TimeKeeper {

    @Override
    public Instant utcNow() {
        return Instant.now();
    }

    @Override
    public long utcNowMs() {
        return utcNow().toEpochMilli();
    }

    @Override
    public String iso8601Now() {
        // Truncating first drops fractional seconds, so the ISO text ends in whole seconds
        // followed by Z.
        return DateTimeFormatter.ISO_INSTANT.format(utcNow().truncatedTo(ChronoUnit.SECONDS));
    }

    @Override
    public String basicDateNow() {
        // An Instant has no calendar fields, so the pattern formatter needs the UTC zone to print
        // the eight-digit date.
        return DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC).format(utcNow());
    }
}
