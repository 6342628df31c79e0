/*
 * An empty layer over the base class, shared as parent by the pre-build and pre-deployment
 * actions.
 */
package io.raldavio.smb.build.actions.build.base;

import io.raldavio.smb.build.actions.base.SecretsResolverBaseAction;
import io.raldavio.smb.services.VariableParser;

public class SecretsResolverPreAction extends SecretsResolverBaseAction {

    protected SecretsResolverPreAction(VariableParser variableParser) {
        super(variableParser);
    }
}
