/*
 * Registers a log mutator, built from a variable context's original and effective variables, on a
 * build logger's mutator stack; every action class below inherits this step.
 */
package io.raldavio.smb.build.actions.base;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.bamboo.variable.VariableDefinitionIdentifier;

import io.raldavio.smb.build.logs.SecretsLogMutator;
import io.raldavio.smb.services.VariableParser;
import io.raldavio.smb.utils.Utils;

import java.util.List;

import org.apache.log4j.Logger;

public class SecretsResolverBaseAction {
    private static final Logger logger = Logger.getLogger(SecretsResolverBaseAction.class);
    private final VariableParser variableParser;

    protected SecretsResolverBaseAction(VariableParser variableParser) {
        this.variableParser = variableParser;
    }

    /**
     * The variable lists are read when this runs, so the mutator reflects the variables at that
     * moment; each call pushes one more mutator onto the stack.
     */
    protected void ensureLogObfuscation(BuildLogger buildLogger, VariableContext variableContext) {
        List<VariableDefinitionIdentifier> originalVariables = Utils.toList(variableContext.getOriginalVariables());
        List<VariableDefinitionIdentifier> effectiveVariables = Utils.toList(variableContext.getEffectiveVariables());

        SecretsLogMutator logMutator = new SecretsLogMutator(variableParser, originalVariables, effectiveVariables);
        buildLogger.getMutatorStack().add(logMutator);
    }
}
