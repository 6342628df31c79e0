/*
 * Sends HTTP GET and POST requests through SAL's MarshallingRequestFactory and wraps every outcome
 * in a RestResponse instead of throwing. The GET and POST methods all pass through setCommon,
 * which sets the body and content type, the Authorization header, any extra headers, and timeouts
 * read from SettingManager. Failures pass through handleErrorCondition. It turns HTTP status
 * errors into failures that carry the body and status code, and connection problems into failures
 * that carry the cause's message. isReachable stands apart: it sends a bare GET and treats only
 * three network-level causes as unreachable.
 */
package io.raldavio.smb.services.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;
import com.atlassian.sal.api.net.MarshallingRequestFactory;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;
import com.atlassian.sal.api.net.ResponseStatusException;

import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.SettingManager;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("restClient")
public class RestClientImpl implements RestClient {

    private static final Logger logger = Logger.getLogger(RestClientImpl.class);


    private final MarshallingRequestFactory requestFactory;

    private final SettingManager settingManager;


    @Autowired
    public RestClientImpl(@BambooImport MarshallingRequestFactory requestFactory,
                          SettingManager settingManager) {
        this.requestFactory = requestFactory;
        this.settingManager = settingManager;
    }


    @Override
    public RestResponse get(String url, String token) {
        // Passing null extra headers is safe because setCommon skips a null or empty map.
        return get(url, token, null);
    }

    @Override
    public RestResponse get(String url, String token, Map<String, String> extraHeaders) {
        Request request = requestFactory.createRequest(Request.MethodType.GET, url);
        // Body and content type are null, so the GET carries no body and no Content-Type header.
        setCommon(request, null, null, token, extraHeaders);
        try {
            String responseBody = request.execute();
            return RestResponse.success(responseBody);
        } catch (ResponseException ex) {
            return handleErrorCondition(ex);
        }
    }

    @Override
    public RestResponse postJson(String url, String body, String token) {
        // JSON posts declare a UTF-8 charset, while postText sends plain "text/plain" without one.
        return postWithType("application/json; charset=utf-8", url, body, token, null);
    }

    @Override
    public RestResponse postJson(String url, String body, String token, Map<String, String> extraHeaders) {
        return postWithType("application/json; charset=utf-8", url, body, token, extraHeaders);
    }

    @Override
    public RestResponse postText(String url, String body, String token) {
        return postWithType("text/plain", url, body, token, null);
    }

    @Override
    public RestResponse postFormUrlEncoded(String url, Map<String, String> fields, String token) {
        Request request = requestFactory.createRequest(Request.MethodType.POST, url);
        StringJoiner joiner = new StringJoiner("&");
        // Each key and value is percent-encoded as UTF-8 and the pairs are joined with "&"; for
        // example {"a b": "x&y"} becomes "a+b=x%26y".
        for (Map.Entry<String, String> field : fields.entrySet()) {
            try {
                String encodedKey = URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8.toString());
                String encodedValue = URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8.toString());
                String fieldValue = String.format("%s=%s", encodedKey, encodedValue);
                joiner.add(fieldValue);
            } catch (UnsupportedEncodingException ex) {
                // An encoding failure returns at once through handleErrorCondition's generic
                // branch, which logs it, and no request is sent.
                return handleErrorCondition(ex);
            }
        }
        String body = joiner.toString();
        // The body here is never null, even for an empty map (""), so Content-Type is always set.
        setCommon(request, body, "application/x-www-form-urlencoded; charset=utf-8", token, null);
        try {
            String responseBody = request.execute();
            return RestResponse.success(responseBody);
        } catch (ResponseException ex) {
            return handleErrorCondition(ex);
        }
    }

    @Override
    public boolean isReachable(String url) {
        // setCommon is not called, so this probe sends no Authorization header and uses none of
        // the configured timeouts.
        Request request = requestFactory.createRequest(Request.MethodType.GET, url);
        try {
            request.execute();
        } catch (ResponseException ex) {
            // Only an unknown host, a timeout or a refused connection count as unreachable; an
            // HTTP error status still proves the host answered.
            if (ex.getCause() instanceof UnknownHostException) {
                return false;
            }
            if (ex.getCause() instanceof SocketTimeoutException) {
                return false;
            }
            if (ex.getCause() instanceof HttpHostConnectException) {
                return false;
            }
            // some other response
        }
        // Successful and failed HTTP responses both end here as reachable.
        return true;
    }


    /**
     * Shared by the JSON and text posts; the given type becomes the Content-Type header.
     */
    private RestResponse postWithType(String type, String url, String body, String token, Map<String, String> extraHeaders) {
        Request request = requestFactory.createRequest(Request.MethodType.POST, url);
        setCommon(request, body, type, token, extraHeaders);
        try {
            String responseBody = request.execute();
            return RestResponse.success(responseBody);
        } catch (ResponseException ex) {
            return handleErrorCondition(ex);
        }
    }

    private Request setCommon(Request request, String body, String contentType, String token, Map<String, String> extraHeaders) {
        // Content-Type is only set together with a body, so a type passed with a null body is
        // ignored.
        if (body != null) {
            request.setRequestBody(body);
            request.setHeader("Content-Type", contentType);
        }
        if (token != null) {
            // The token is used verbatim as the entire header value, so any scheme prefix must
            // already be part of it.
            request.setHeader("Authorization", token);
        }
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        // The setting is in seconds and is converted to milliseconds; for example, 30 becomes
        // 30000. The same value is used for both the connect and the socket read timeout.
        request.setConnectionTimeout(settingManager.connectionTimeoutInSec() * 1000);
        request.setSoTimeout(settingManager.connectionTimeoutInSec() * 1000);
        return request;
    }

    private RestResponse handleErrorCondition(Exception ex) {
        // For a status error the response body is preferred. If reading it fails or yields null,
        // the status text is used instead, so an unreadable 401 body gives failure(statusText,
        // 401).
        if (ex instanceof ResponseStatusException) {
            ResponseStatusException responseStatusException = (ResponseStatusException) ex;
            Response response = responseStatusException.getResponse();
            int statusCode = response.getStatusCode();
            String content = null;
            try {
                content = response.getResponseBodyAsString();
            } catch (ResponseException ignored) {}
            if (content == null) {
                content = response.getStatusText();
            }
            return RestResponse.failure(content, statusCode);
        } else if (ex.getCause() instanceof UnknownHostException
                || ex.getCause() instanceof SocketTimeoutException
                || ex.getCause() instanceof HttpHostConnectException) {
            // Network causes report only the cause's message, with no status code, and are not
            // logged.
            return RestResponse.failure(ex.getCause().getMessage());
        } else {
            // Anything else is logged with its stack trace, and its message becomes the failure
            // text.
            String message = ex.getMessage();
            logger.error(message, ex);
            return RestResponse.failure(message);
        }
    }

}
