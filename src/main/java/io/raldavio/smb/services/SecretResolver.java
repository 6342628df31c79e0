/*
 * Declares two operations. One collects secret variables, either from a Bamboo variable context or
 * from a list of variable definition identifiers. The other applies a set of secret variables back
 * onto a context.
 */
package io.raldavio.smb.services;

import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.bamboo.variable.VariableDefinitionIdentifier;

import io.raldavio.smb.models.domain.secret.SecretVariable;

import java.util.List;
import java.util.Set;

public interface SecretResolver {
    Set<SecretVariable> collectSecretVariables(VariableContext context);

    Set<SecretVariable> collectSecretVariables(List<VariableDefinitionIdentifier> identifiers);

    void applySecretVariables(VariableContext context, Set<SecretVariable> secrets);
}
