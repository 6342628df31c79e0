/*
 * Escapes values for request URLs: path-segment overloads turn boxed values into strings and
 * escape them as one segment, while query parameters are formatted or form-escaped by type.
 */
package com.oracle.bmc;

import com.google.common.net.UrlEscapers;
import java.util.Date;
import java.util.UUID;

import javax.annotation.Nonnull;

public class HttpUtils {

  private HttpUtils() {}

  public static String encodePathSegment(@Nonnull String pathSegment) {
    // An empty segment is refused here; a null argument throws NullPointerException on this call.
    if (pathSegment.isEmpty()) {
      throw new IllegalArgumentException("Cannot provide empty path segment");
    }
    // Slashes are escaped too, so "a/b" becomes "a%2Fb" and stays one segment.
    return UrlEscapers.urlPathSegmentEscaper().escape(pathSegment);
  }

  public static String encodePathSegment(@Nonnull Number pathSegment) {
    return HttpUtils.encodePathSegment(pathSegment.toString());
  }

  public static String encodePathSegment(@Nonnull Boolean pathSegment) {
    return HttpUtils.encodePathSegment(pathSegment.toString());
  }

  public static String encodePathSegment(@Nonnull Character pathSegment) {
    return HttpUtils.encodePathSegment(pathSegment.toString());
  }

  public static String encodePathSegment(@Nonnull UUID pathSegment) {
    return HttpUtils.encodePathSegment(pathSegment.toString());
  }

  /**
   * A space in a String becomes "+"; null and values that are neither Date nor String are returned
   * unchanged.
   */
  public static Object attemptEncodeQueryParam(Object queryParam) {
    if (queryParam instanceof Date) {
      return HttpDateUtils.format((Date) queryParam);
    }

    if (queryParam instanceof String) {
      return UrlEscapers.urlFormParameterEscaper().escape((String) queryParam);
    }

    return queryParam;
  }
}
