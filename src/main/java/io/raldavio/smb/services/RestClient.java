/*
 * Declares an HTTP client in which every request takes a URL and a token and returns a
 * RestResponse. It offers GET, and POST with a JSON, plain-text or form-encoded body. The GET and
 * JSON overloads also take a map of extra headers. isReachable answers with a boolean for a URL
 * alone.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.models.external.RestResponse;

import java.util.Map;

public interface RestClient {
    RestResponse get(String url, String token);

    RestResponse get(String url, String token, Map<String, String> extraHeaders);

    RestResponse postJson(
        String url,
        String body,
        String token);

    RestResponse postJson(
        String url,
        String body,
        String token,
        Map<String, String> extraHeaders);

    RestResponse postText(
        String url,
        String body,
        String token);

    RestResponse postFormUrlEncoded(
        String url,
        Map<String, String> fields,
        String token);

    boolean isReachable(String url);
}
