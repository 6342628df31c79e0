/*
 * Carries a Bamboo item's key and display name, built by the from factories from a project, plan,
 * deployment project or environment. Deployment projects use their numeric id as key, and an
 * environment joins its deployment project id and its own id with ScopeManagerImpl.KEY_SEPARATOR,
 * so its key holds both ids.
 */
package io.raldavio.smb.models.common;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.plan.cache.ImmutablePlan;
import com.atlassian.bamboo.project.Project;

import io.raldavio.smb.services.impl.ScopeManagerImpl;

public class KeyedItem {

    // Bamboo key: project key, plan key, deployment project id or deployment project id and environment id
    protected String key;

    // Display name
    protected String name;

    public KeyedItem(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public static KeyedItem from(Project project) {
        return new KeyedItem(project.getKey(), project.getName());
    }

    public static KeyedItem from(ImmutablePlan plan) {
        return new KeyedItem(plan.getPlanKey().getKey(), plan.getBuildName());
    }

    public static KeyedItem from(DeploymentProject deploymentProject) {
        return new KeyedItem(Long.toString(deploymentProject.getId()), deploymentProject.getName());
    }

    public static KeyedItem from(Environment environment) {
        // Example: deployment project 12 and environment 34 give "12", then the separator, then
        // "34".
        String key = environment.getDeploymentProjectId() + ScopeManagerImpl.KEY_SEPARATOR + environment.getId();
        return new KeyedItem(key, environment.getName());
    }

    public static KeyedItem from(KeyedItem item, String parentName, String childName) {
        // Keeps the item's key but replaces its name with both given names joined by " - ", e.g.
        // "Proj" and "Plan" give "Proj - Plan"; the item's own name is ignored.
        return new KeyedItem(item.getKey(), String.format("%s - %s", parentName, childName));
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
