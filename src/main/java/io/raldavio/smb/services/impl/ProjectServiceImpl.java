/*
 * Looks up Bamboo projects, build plans, deployment projects and environments by key and turns
 * them into KeyedItem or KeyedItemParent domain objects, and also finds a build's branch name. All
 * lookups go through the three injected Bamboo services, which are set once in the constructor and
 * are the class's only state. getByKeyFlat classifies each key with BambooKeyType and handles it
 * by type. getBuildByKey climbs from a job or branch up to its top-level chain and nests that
 * chain under its project. getBranchByKey reads the branch name from a chain branch, or from a
 * job's parent chain when that chain is a branch.
 */
package io.raldavio.smb.services.impl;

import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.PlanType;
import com.atlassian.bamboo.plan.cache.CachedPlanManager;
import com.atlassian.bamboo.plan.cache.ImmutableChain;
import com.atlassian.bamboo.plan.cache.ImmutableChainBranch;
import com.atlassian.bamboo.plan.cache.ImmutableJob;
import com.atlassian.bamboo.plan.cache.ImmutablePlan;
import com.atlassian.bamboo.project.Project;
import com.atlassian.bamboo.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;

import io.raldavio.smb.models.common.KeyedItem;
import io.raldavio.smb.models.common.KeyedItemParent;
import io.raldavio.smb.models.domain.bamboo.BambooKeyType;
import io.raldavio.smb.services.ProjectService;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings("unused")
@BambooComponent("projectService")
public class ProjectServiceImpl implements ProjectService {

    private static final Logger logger = Logger.getLogger(ProjectServiceImpl.class);

    private final ProjectManager projectManager;

    private final CachedPlanManager cachedPlanManager;

    private final DeploymentProjectService deploymentProjectService;


    @Autowired
    public ProjectServiceImpl(
            @BambooImport ProjectManager projectManager,
            @BambooImport CachedPlanManager cachedPlanManager,
            @BambooImport DeploymentProjectService deploymentProjectService) {
        this.projectManager = projectManager;
        this.cachedPlanManager = cachedPlanManager;
        this.deploymentProjectService = deploymentProjectService;
    }

    /**
     * Builds a list of flattened domain objects relating to the requested build or deployment keys
     *
     * @param keys bamboo keys requested by client
     * @return a list of keyed items
     */
    @Override
    public List<KeyedItem> getByKeyFlat(List<String> keys) {
        // The same list is returned for null or empty input, so callers get an empty list rather
        // than null.
        List<KeyedItem> foundProjects = new ArrayList<>();
        if (keys == null || keys.isEmpty()) {
            return foundProjects;
        }
        for (String key : keys) {
            // BambooKeyType.from classifies the key and extracts its parent key; keys it cannot
            // classify come back null and are skipped, so one bad key does not fail the batch.
            BambooKeyType bambooKeyType = BambooKeyType.from(key);
            if (bambooKeyType == null) {
                continue;
            }
            switch (bambooKeyType.getType()) {
                case PROJECT -> {
                    // For a project key the parent key is the project key itself, and a missing
                    // project simply adds nothing.
                    Project project = projectManager.getProjectByKey(bambooKeyType.getParentKey());
                    if (project != null) {
                        foundProjects.add(KeyedItem.from(project));
                    }
                }
                case PLAN -> {
                    Project project = projectManager.getProjectByKey(bambooKeyType.getParentKey());
                    if (project != null) {
                        // The plan is looked up by the full requested key, not the parent key, and
                        // only after its project has been found.
                        PlanKey planKey = PlanKeys.getPlanKey(key);
                        ImmutablePlan plan = cachedPlanManager.getPlanByKey(planKey);
                        if (plan != null) {
                            KeyedItem planItem = KeyedItem.from(plan);
                            // The plan item is re-wrapped with the owning project's name beside
                            // the plan's own name, so each flat entry carries its parent context.
                            foundProjects.add(KeyedItem.from(planItem, project.getName(), planItem.getName()));
                        }
                    }
                }
                case DEPLOYMENT -> {
                    // For deployments the parent key must be a numeric deployment id; a
                    // non-numeric value throws NumberFormatException, which is not caught here and
                    // ends the whole call.
                    long deploymentId = Long.parseLong(bambooKeyType.getParentKey());
                    DeploymentProject deploymentProject = deploymentProjectService.getDeploymentProject(deploymentId);
                    if (deploymentProject != null) {
                        foundProjects.add(KeyedItem.from(deploymentProject));
                    }
                }
                case ENVIRONMENT -> {
                    long deploymentId = Long.parseLong(bambooKeyType.getParentKey());
                    DeploymentProject deploymentProject = deploymentProjectService.getDeploymentProject(deploymentId);
                    if (deploymentProject != null) {
                        List<? extends Environment> environments = deploymentProject.getEnvironments();
                        // Environments are scanned in order and matched on their KeyedItem key
                        // against the requested key; the break keeps at most one entry per key.
                        for (Environment environment : environments) {
                            KeyedItem environmentItem = KeyedItem.from(environment);
                            if (environmentItem.getKey().equals(key)) {
                                foundProjects.add(KeyedItem.from(environmentItem, deploymentProject.getName(), environmentItem.getName()));
                                break;
                            }
                        }
                    }
                }
                default -> {
                    // Any other key type throws and aborts the whole call, discarding items
                    // already collected.
                    throw new NotImplementedException();
                }
            }
        }
        return foundProjects;
    }

    /**
     * Builds a parent domain object with the plan, parented to a project, relating to the build key
     *
     * @param key bamboo build key
     * @return a parent domain object with a plan child
     */
    @Override
    public KeyedItemParent getBuildByKey(String key) {
        ImmutablePlan topLevelPlan;
        try {
            PlanKey topLevelPlanKey = null;
            // Any NoSuchElementException raised inside this block is caught below and becomes a
            // null result, the same as an unknown plan.
            PlanKey planKey = PlanKeys.getPlanKey(key);
            ImmutablePlan plan = cachedPlanManager.getPlanByKey(planKey);
            if (plan == null) {
                return null;
            }
            PlanType planType = plan.getPlanType();
            // A job is first swapped for its master when it has one, then cast to a job so that
            // its parent chain's key becomes the top-level key. For example, job PROJ-PLAN-JOB1
            // resolves to chain PROJ-PLAN.
            if (planType == PlanType.JOB) {
                ImmutablePlan master = plan.getMaster();
                if (master != null) {
                    plan = master;
                }
                ImmutableJob job = (ImmutableJob)plan;
                ImmutableChain chain = job.getParent();
                topLevelPlanKey = chain.getPlanKey();
            }
            // A chain is already top-level, so its own key is used.
            if (planType == PlanType.CHAIN) {
                topLevelPlanKey = plan.getPlanKey();
            }
            if (planType == PlanType.CHAIN_BRANCH) {
                // A branch resolves to its master chain, so the result names the main plan rather
                // than the branch.
                ImmutablePlan master = plan.getMaster();
                topLevelPlanKey = master.getPlanKey();
            }
            // The top-level plan is fetched again from the cache, so the result always describes
            // the chain, not the job or branch that was requested.
            topLevelPlan = cachedPlanManager.getPlanByKey(topLevelPlanKey);
        } catch (NoSuchElementException ex) {
            return null;
        }
        Project project = topLevelPlan.getProject();
        // The result is the project as parent, with the top-level plan as its only child.
        KeyedItemParent parentItem = KeyedItemParent.from(KeyedItem.from(project));
        KeyedItem childPlan = KeyedItem.from(topLevelPlan);
        parentItem.addItem(childPlan);
        return parentItem;
    }

    /**
     * Retrieves the branch name of the build key, if it has one
     *
     * @param key bamboo build key
     * @return the branch name of the build, or null
     */
    @Override
    public String getBranchByKey(String key) {
        // This stays null unless a branch is found, so plain chains, and jobs whose parent chain
        // is not a branch, return null.
        String branchName = null;
        try {
            PlanKey planKey = PlanKeys.getPlanKey(key);
            ImmutablePlan plan = cachedPlanManager.getPlanByKey(planKey);
            if (plan == null) {
                return null;
            }
            PlanType planType = plan.getPlanType();
            if (planType == PlanType.JOB) {
                ImmutableJob job = (ImmutableJob)plan;
                ImmutableChain chain = job.getParent();
                // A job belongs to a branch only when its parent chain is an ImmutableChainBranch;
                // the branch name is then that chain's build name.
                if (chain instanceof ImmutableChainBranch) {
                    ImmutableChainBranch chainBranch = (ImmutableChainBranch)chain;
                    branchName = chainBranch.getBuildName();
                }
            }
            if (planType == PlanType.CHAIN_BRANCH) {
                // Plans reporting CHAIN_BRANCH are read directly as branches.
                ImmutableChainBranch chainBranch = (ImmutableChainBranch)plan;
                branchName = chainBranch.getBuildName();
            }
        } catch (NoSuchElementException ex) {
            return null;
        }
        return branchName;
    }

}
