// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.variable;

public interface VariableDefinition extends VariableDefinitionIdentifier {
}
