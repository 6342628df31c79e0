package io.raldavio.smb.services.impl;

import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;

import io.raldavio.smb.models.domain.bamboo.BambooKeyType;
import io.raldavio.smb.models.domain.bamboo.BambooType;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.services.ScopeManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("scopeManager")
public class ScopeManagerImpl implements ScopeManager {

    public static final String KEY_SEPARATOR = "-";


    private final DeploymentProjectService deploymentProjectService;


    @Autowired
    public ScopeManagerImpl(@BambooImport DeploymentProjectService deploymentProjectService) {
        this.deploymentProjectService = deploymentProjectService;
    }


    /**
     * Checks whether a scoped source should be able to resolve a secret for the current build or deployment.
     * Scoped sources contain a list of configured composite keys which are matched to the scope of the
     * build or deployment to determine access permissions. The following scope methods are supported (sources support a mixture of 2, 3, 5 and/or 6 in their lists):
     *   1. Global access - All keys allowed including any new scopes
     *   2. Deployment - Deployment ID as a whole
     *   3. Environment - Deployment ID and Environment ID respectively
     *   4. Build Plan - Deployment ID and Build Key
     *   5. Project + Build Plan - Build Key and Project Key
     *   6. Project + Any Build Plan - Project Key only
     * Parent key list supports project keys for builds and deployment ids for deployments, respectively.
     * Child key list supports build keys for builds and environment ids for deployments, respectively.
     *
     * @param source the source to check access on
     * @param parentKey parent key provided by bamboo for build plans and deployments, respectively
     * @param childKey child key provided by bamboo for build plans and deployments, respectively
     * @return true if the build or deployment is allowed to retrieve secrets from the given source
     */
    @Override
    public boolean isAuthorized(@NotNull Source source, String parentKey, String childKey) {
        // Global scope grants access before scope keys are looked at, even when they are null.
        if (source.isScopeGlobal) {
            return true;
        }
        if (source.scopeKeys == null) {
            return false;
        }
        boolean result = checkScope(source.scopeKeys, parentKey, childKey);
        // The linked plan is tried only after the direct check fails, the source allows it and the
        // parent key is a deployment.
        if (!result && source.isPlanDeploymentAllowed && isDeployment(parentKey)) {
            // if deployed, also check access via resolved plan
            BambooKeyType deploymentPlan = getDeploymentPlan(parentKey);
            if (deploymentPlan != null) {
                result = checkScope(source.scopeKeys, deploymentPlan.getParentKey(), deploymentPlan.getChildKey());
            }
        }
        return result;
    }


    /**
     * A scope with a separator must match both parent and child, e.g. "PROJ-PLAN" matches parent
     * "PROJ" with child "PLAN" or "PROJ-PLAN". A scope without one matches the parent key alone.
     */
    private boolean checkScope(List<String> scopeKeys, String parentKey, String childKey) {
        for (String scope : scopeKeys) {
            if (scope.contains(KEY_SEPARATOR)) {
                String[] parts = split(scope);
                String sourceParentKey = parts[0];
                String sourceChildKey = parts[1];
                if (sourceParentKey.equals(parentKey) && sourceChildKey.equals(childKey)) {
                    return true;
                }
                // A full child key such as "PROJ-PLAN" is also compared by its part after the
                // separator.
                if (childKey.contains(KEY_SEPARATOR)) {
                    String[] childParts = split(childKey);
                    String childKeySuffix = childParts[1];
                    if (sourceParentKey.equals(parentKey) && sourceChildKey.equals(childKeySuffix)) {
                        return true;
                    }
                }
            } else {
                if (scope.equals(parentKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keys must split into exactly two parts. "A-B-C" or "A-" throws IllegalArgumentException,
     * which is not caught in this class.
     */
    private String[] split(String key) {
        String[] parts = key.split(KEY_SEPARATOR);
        if (parts.length != 2) {
            throw new IllegalArgumentException();
        }
        return parts;
    }

    private boolean isDeployment(String parentKey) {
        BambooKeyType bambooKeyType = BambooKeyType.from(parentKey);
        if (bambooKeyType != null) {
            return bambooKeyType.getType() == BambooType.DEPLOYMENT;
        }
        return false;
    }

    /**
     * Returns null for a non-numeric id, an unknown deployment or a deployment with no linked
     * plan.
     */
    private BambooKeyType getDeploymentPlan(String parentKey) {
        final long deploymentId;
        try {
            deploymentId = Long.parseLong(parentKey);
        } catch (NumberFormatException ex) { return null; }
        DeploymentProject deploymentProject = deploymentProjectService.getDeploymentProject(deploymentId);
        if (deploymentProject == null) {
            return null;
        }
        PlanKey planKey = deploymentProject.getPlanKey();
        if (planKey == null) {
            return null;
        }
        return BambooKeyType.from(planKey.getKey());
    }

}
