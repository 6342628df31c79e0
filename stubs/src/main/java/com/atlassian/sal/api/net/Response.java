// Stand-in for Atlassian SAL's API (not served): only the members this plug-in calls.
package com.atlassian.sal.api.net;

public interface Response {
    int getStatusCode();

    String getStatusText();

    String getResponseBodyAsString() throws ResponseException;
}
