// Stand-in for Bamboo running one deployment to an environment: its DeploymentContext, the preDeploymentQueuedAction
// module on the server, the preDeploymentAction module on the agent, the script's log lines, then a deployment
// result in the catalog and DeploymentFinishedEvent.
package stubs.bamboo;

import com.atlassian.bamboo.deployments.CustomPreDeploymentAction;
import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.execution.DeploymentContext;
import com.atlassian.bamboo.deployments.execution.events.DeploymentFinishedEvent;
import com.atlassian.bamboo.deployments.plugins.PreDeploymentQueuedAction;

import java.util.Map;

public class HostDeployment extends HostRun {
    private final Environment environment;
    private final String versionName;

    HostDeployment(BambooHost host, Environment environment, int number, String versionName, Map<String, String> variables) {
        super(host, new Context(environment, number, variables));
        this.environment = environment;
        this.versionName = versionName;
    }

    @Override
    public void queue() {
        PreDeploymentQueuedAction action = host.module("preDeploymentQueuedAction", PreDeploymentQueuedAction.class);
        if (action != null) {
            action.execute(getContext());
        }
    }

    @Override
    public void agent() {
        CustomPreDeploymentAction action = host.module("preDeploymentAction", CustomPreDeploymentAction.class);
        if (action != null) {
            action.execute(getContext());
        }
    }

    @Override
    public void complete() {
        long resultId = host.catalog().addDeploymentResult(environment, versionName, finish());
        host.publish(new DeploymentFinishedEvent(resultId));
    }

    @Override
    public DeploymentContext getContext() {
        return (Context) context;
    }

    private static class Context extends RunContext implements DeploymentContext {
        private final Environment environment;

        Context(Environment environment, int number, Map<String, String> variables) {
            super("DEPLOY-" + environment.getDeploymentProjectId() + "-" + environment.getId() + "-" + number, variables);
            this.environment = environment;
        }

        @Override
        public long getDeploymentProjectId() {
            return environment.getDeploymentProjectId();
        }

        @Override
        public long getEnvironmentId() {
            return environment.getId();
        }
    }
}
