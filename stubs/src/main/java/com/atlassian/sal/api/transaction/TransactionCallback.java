// Stand-in for Atlassian SAL's API (not served): only the members this plug-in calls.
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {
    T doInTransaction();
}
