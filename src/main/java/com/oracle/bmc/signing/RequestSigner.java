package com.oracle.bmc.signing;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Signs an HTTP request with Oracle Cloud's HTTP signature scheme.
 */
public interface RequestSigner {
  /**
   * @return the headers to add to the request, "authorization" among them
   */
  Map<String, String> signRequest(
      URI uri, String httpMethod, Map<String, List<String>> headers, Object body);
}
