// Stand-in for Atlassian SAL's API (not served): only the members this plug-in calls.
package com.atlassian.sal.api.net;

public interface MarshallingRequestFactory {
    Request createRequest(Request.MethodType methodType, String url);
}
