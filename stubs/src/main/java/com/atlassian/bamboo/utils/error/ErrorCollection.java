// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.utils.error;

public interface ErrorCollection {
    void addErrorMessage(String error);

    void addErrorMessage(String error, Throwable throwable);
}
