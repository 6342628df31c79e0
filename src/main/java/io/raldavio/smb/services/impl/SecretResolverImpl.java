package io.raldavio.smb.services.impl;

import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.bamboo.variable.VariableDefinitionIdentifier;

import io.raldavio.smb.models.domain.secret.SecretVariable;
import io.raldavio.smb.services.SecretResolver;
import io.raldavio.smb.services.VariableParser;
import io.raldavio.smb.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SuppressWarnings("unused")
@Component("secretResolver")
public class SecretResolverImpl implements SecretResolver {

    private final VariableParser variableParser;


    @Autowired
    public SecretResolverImpl(VariableParser variableParser) {
        this.variableParser = variableParser;
    }


    /**
     * Searches the entire variable context for variables containing secret fields
     *
     * @param variableContext the variable context containing variables to search
     * @return a set of parsed secret variable objects
     */
    @Override
    public Set<SecretVariable> collectSecretVariables(VariableContext variableContext) {
        // Only the context's original variables are searched, not variables added later.
        List<VariableDefinitionIdentifier> originalVariables = Utils.toList(variableContext.getOriginalVariables());
        return collectSecretVariables(originalVariables);
    }

    /**
     * Searches a list variables for those containing secret fields
     *
     * @param variableDefinitions a list of variables to search
     * @return a set of parsed secret variable objects
     */
    @Override
    public Set<SecretVariable> collectSecretVariables(List<VariableDefinitionIdentifier> variableDefinitions) {
        // Values not recognised as secret references are skipped, and duplicate references
        // collapse into one entry.
        Set<SecretVariable> secretVariables = new HashSet<>();
        for (VariableDefinitionIdentifier variable : variableDefinitions) {
            String value = variable.getValue();
            if (this.variableParser.isSecretValue(value)) {
                SecretVariable secretVariable = variableParser.parse(value);
                secretVariables.add(secretVariable);
            }
        }
        return secretVariables;
    }

    /**
     * Writes the resolved secrets onto the variable context so they can be used as any other variable would be
     *
     * @param variableContext the variable context containing variables to be updated
     * @param secretVariables the set of resolved secrets to be applied to the context
     */
    @Override
    public void applySecretVariables(VariableContext variableContext, Set<SecretVariable> secretVariables) {
        // Each reference is parsed again and paired with its resolved copy, so resolution does not
        // need to keep the original variable keys.
        List<VariableDefinitionIdentifier> originalVariables = Utils.toList(variableContext.getOriginalVariables());
        for (VariableDefinitionIdentifier variable : originalVariables) {
            String value = variable.getValue();
            if (this.variableParser.isSecretValue(value)) {
                SecretVariable secretVariable = variableParser.parse(value);
                String secret = getSecret(secretVariable, secretVariables);
                // An unmatched reference or a null secret leaves the variable unchanged.
                if (secret != null) {
                    variableContext.addLocalVariable(variable.getKey(), secret);
                }
            }
        }
    }

    /**
     * Linear scan. It relies on SecretVariable.equals treating a freshly parsed variable as equal
     * to its resolved copy.
     */
    private String getSecret(SecretVariable secretVariable, Set<SecretVariable> resolvedSecretVariables) {
        for (SecretVariable resolvedSecretVariable : resolvedSecretVariables) {
            if (resolvedSecretVariable.equals(secretVariable)) {
                return resolvedSecretVariable.getSecret();
            }
        }
        return null;
    }

}
