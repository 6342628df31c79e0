// Stand-in for Atlassian SAL's API (not served): only the members this plug-in calls.
package com.atlassian.sal.api.net;

public class ResponseStatusException extends ResponseException {
    private final Response response;

    public ResponseStatusException(String message, Response response) {
        super(message);
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
