// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.variable.VariableContext;

public interface CommonContext {
    VariableContext getVariableContext();

    ResultKey getResultKey();

    ErrorCollection getErrorCollection();

    CurrentResult getCurrentResult();
}
