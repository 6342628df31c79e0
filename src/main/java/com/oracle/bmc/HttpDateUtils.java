package com.oracle.bmc;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the HTTP format of RFC 1123, always in GMT, e.g. "Tue, 15 Nov 1994 08:12:31 GMT".
 */
public final class HttpDateUtils {

  // Two-digit day of month, as HTTP-date requires (DateTimeFormatter.RFC_1123_DATE_TIME does not pad it).
  private static final DateTimeFormatter RFC_1123 =
      DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

  private HttpDateUtils() {}

  public static String format(Date date) {
    return RFC_1123.format(date.toInstant());
  }
}
