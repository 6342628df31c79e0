// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.variable;

import java.util.Map;

public interface VariableContext {
    Map<String, VariableDefinitionContext> getOriginalVariables();

    Map<String, VariableDefinitionContext> getEffectiveVariables();

    void addLocalVariable(String key, String value);
}
