// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.variable;

import java.util.List;

public interface VariableDefinitionManager {
    List<VariableDefinition> getDeploymentEnvironmentVariables(long environmentId);

    List<VariableDefinition> getGlobalNotOverriddenEnvironmentVariables(long environmentId);
}
