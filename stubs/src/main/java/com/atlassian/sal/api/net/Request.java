// Stand-in for Atlassian SAL's API (not served): only the members this plug-in calls.
package com.atlassian.sal.api.net;

public interface Request {
    enum MethodType { GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE }

    Request setConnectionTimeout(int connectionTimeout);

    Request setSoTimeout(int soTimeout);

    Request setRequestBody(String requestBody);

    Request setHeader(String headerName, String headerValue);

    String execute() throws ResponseException;
}
