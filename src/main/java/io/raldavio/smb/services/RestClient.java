package io.raldavio.smb.services;

import io.raldavio.smb.models.external.RestResponse;

import java.util.Map;

public interface RestClient {
    RestResponse get(String url, String bearerToken);

    RestResponse get(String url, String bearerToken, Map<String, String> headers);

    RestResponse postJson(
        String url,
        String bearerToken,
        String json);

    RestResponse postJson(
        String url,
        String bearerToken,
        String json,
        Map<String, String> headers);

    RestResponse postText(
        String baseUrl,
        String path,
        String auditValue);

    RestResponse postFormUrlEncoded(
        String url,
        Map<String, String> headers,
        String body);

    boolean isReachable(String url);
}
