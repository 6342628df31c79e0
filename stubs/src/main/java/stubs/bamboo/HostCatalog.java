// Stand-in for Bamboo's ProjectManager, CachedPlanManager, DeploymentProjectService, DeploymentResultService and
// VariableDefinitionManager: the projects, plans (chains, branches, jobs), deployment projects, environments,
// deployment results and environment variables a run of the stand-in host declares. Unknown keys and ids answer null.
package stubs.bamboo;

import com.atlassian.bamboo.builder.BuildState;
import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.projects.DeploymentProject;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.deployments.results.DeploymentResult;
import com.atlassian.bamboo.deployments.results.service.DeploymentResultService;
import com.atlassian.bamboo.deployments.versions.DeploymentVersion;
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
import com.atlassian.bamboo.variable.VariableDefinition;
import com.atlassian.bamboo.variable.VariableDefinitionContext;
import com.atlassian.bamboo.variable.VariableDefinitionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class HostCatalog implements ProjectManager, CachedPlanManager, DeploymentProjectService, DeploymentResultService,
        VariableDefinitionManager {

    private final Map<String, Project> projects = new ConcurrentHashMap<>();
    private final Map<String, Plan> plans = new ConcurrentHashMap<>();
    private final Map<Long, Deployment> deploymentProjects = new ConcurrentHashMap<>();
    private final Map<Long, DeploymentResult> deploymentResults = new ConcurrentHashMap<>();
    private final Map<Long, List<VariableDefinition>> environmentVariables = new ConcurrentHashMap<>();
    private final AtomicLong lastResultId = new AtomicLong();

    // ------------------------------ declaring ------------------------------

    public void addProject(String key, String name) {
        projects.put(key, new ProjectItem(key, name));
    }

    /** A chain PROJ-PLAN of the project PROJ. */
    public void addPlan(String projectKey, String planKey, String name) {
        plans.put(planKey, new Chain(planKey, name, require(projects.get(projectKey), projectKey), null));
    }

    /** A job PROJ-PLAN-JOB of a chain or a branch PROJ-PLAN. */
    public void addJob(String planKey, String jobKey, String name) {
        Plan chain = require(plans.get(planKey), planKey);
        plans.put(jobKey, new Job(jobKey, name, chain.project, planKey));
    }

    /** A branch of the chain planKey, named branchName. */
    public void addBranch(String planKey, String branchPlanKey, String branchName) {
        Plan master = require(plans.get(planKey), planKey);
        plans.put(branchPlanKey, new Branch(branchPlanKey, branchName, master.project, planKey));
    }

    public void addDeploymentProject(long id, String name, String planKey) {
        deploymentProjects.put(id, new Deployment(id, name, planKey == null ? null : PlanKeys.getPlanKey(planKey), new ArrayList<>()));
    }

    public void addEnvironment(long deploymentProjectId, long environmentId, String name) {
        require(deploymentProjects.get(deploymentProjectId), deploymentProjectId).environments
                .add(new EnvironmentItem(environmentId, name, deploymentProjectId));
    }

    private static <T> T require(T item, Object key) {
        if (item == null) {
            throw new IllegalArgumentException("Not declared: " + key);
        }
        return item;
    }

    // ------------------------------ what runs record ------------------------------

    Environment getEnvironment(long deploymentProjectId, long environmentId) {
        DeploymentProject project = require(getDeploymentProject(deploymentProjectId), deploymentProjectId);
        return require(project.getEnvironments().stream().filter(e -> e.getId() == environmentId).findFirst().orElse(null),
                deploymentProjectId + "-" + environmentId);
    }

    void setEnvironmentVariables(long environmentId, Map<String, String> variables) {
        List<VariableDefinition> definitions = new ArrayList<>();
        variables.forEach((key, value) -> definitions.add(new Variable(key, value)));
        environmentVariables.put(environmentId, definitions);
    }

    /** Records a finished deployment; the version names the plan's branch when the deployment project's plan is one. */
    long addDeploymentResult(Environment environment, String versionName, BuildState state) {
        PlanKey planKey = getDeploymentProject(environment.getDeploymentProjectId()).getPlanKey();
        ImmutablePlan plan = planKey == null ? null : getPlanByKey(planKey);
        String branchName = plan instanceof ImmutableChainBranch ? plan.getBuildName() : null;
        long id = lastResultId.incrementAndGet();
        deploymentResults.put(id, new Result(environment, new Version(versionName, branchName), state));
        return id;
    }

    // ------------------------------ Bamboo's services ------------------------------

    @Override
    public Project getProjectByKey(String projectKey) {
        return projectKey == null ? null : projects.get(projectKey);
    }

    @Override
    public ImmutablePlan getPlanByKey(PlanKey planKey) {
        return planKey == null ? null : plans.get(planKey.getKey());
    }

    @Override
    public DeploymentProject getDeploymentProject(long id) {
        return deploymentProjects.get(id);
    }

    @Override
    public DeploymentResult getDeploymentResult(long deploymentResultId) {
        return deploymentResults.get(deploymentResultId);
    }

    @Override
    public List<VariableDefinition> getDeploymentEnvironmentVariables(long environmentId) {
        return new ArrayList<>(environmentVariables.getOrDefault(environmentId, List.of()));
    }

    @Override
    public List<VariableDefinition> getGlobalNotOverriddenEnvironmentVariables(long environmentId) {
        // Always empty in this stub, since no global variables are ever declared, whereas Bamboo
        // returns the global variables that the environment does not override.
        return new ArrayList<>();
    }

    // ------------------------------ the items ------------------------------

    /** A variable as Bamboo's variable definitions and variable contexts hold it. */
    record Variable(String getKey, String getValue) implements VariableDefinition, VariableDefinitionContext {
    }

    private record ProjectItem(String getKey, String getName) implements Project {
    }

    private record EnvironmentItem(long getId, String getName, long getDeploymentProjectId) implements Environment {
    }

    private record Deployment(long getId, String getName, PlanKey getPlanKey, List<Environment> environments)
            implements DeploymentProject {
        @Override
        public List<Environment> getEnvironments() {
            return environments;
        }
    }

    private record Version(String getName, String getPlanBranchName) implements DeploymentVersion {
    }

    private record Result(Environment getEnvironment, DeploymentVersion getDeploymentVersion, BuildState getDeploymentState)
            implements DeploymentResult {
    }

    /** A plan: its name is the parent's (project's, chain's, master's) name and its own build name. */
    private abstract class Plan implements ImmutablePlan {
        final String key;
        final String buildName;
        final Project project;
        final String parentKey;

        Plan(String key, String buildName, Project project, String parentKey) {
            this.key = key;
            this.buildName = buildName;
            this.project = project;
            this.parentKey = parentKey;
        }

        @Override
        public PlanKey getPlanKey() {
            return PlanKeys.getPlanKey(key);
        }

        @Override
        public String getName() {
            return (parentKey == null ? project.getName() : plans.get(parentKey).getName()) + " - " + buildName;
        }

        @Override
        public String getBuildName() {
            return buildName;
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public ImmutablePlan getMaster() {
            return null;
        }
    }

    private class Chain extends Plan implements ImmutableChain {
        Chain(String key, String buildName, Project project, String parentKey) {
            super(key, buildName, project, parentKey);
        }

        @Override
        public PlanType getPlanType() {
            return PlanType.CHAIN;
        }
    }

    /** A plan branch: its master is the chain it branches from. */
    private class Branch extends Chain implements ImmutableChainBranch {
        Branch(String key, String branchName, Project project, String masterKey) {
            super(key, branchName, project, masterKey);
        }

        @Override
        public PlanType getPlanType() {
            return PlanType.CHAIN_BRANCH;
        }

        @Override
        public ImmutablePlan getMaster() {
            return plans.get(parentKey);
        }
    }

    /** A job: its parent is its chain or branch; a branch's job has the master's job of the same key suffix as master. */
    private class Job extends Plan implements ImmutableJob {
        Job(String key, String buildName, Project project, String chainKey) {
            super(key, buildName, project, chainKey);
        }

        @Override
        public PlanType getPlanType() {
            return PlanType.JOB;
        }

        @Override
        public ImmutableChain getParent() {
            return (ImmutableChain) plans.get(parentKey);
        }

        @Override
        public ImmutablePlan getMaster() {
            ImmutablePlan master = getParent().getMaster();
            return master == null ? null : plans.get(master.getPlanKey().getKey() + key.substring(parentKey.length()));
        }
    }
}
