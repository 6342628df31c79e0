// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.v2.build.agent.remote;

import com.atlassian.bamboo.agent.bootstrap.AgentContext;

public final class RemoteAgent {
    private RemoteAgent() {
    }

    public static AgentContext getContext() {
        throw new IllegalStateException("No remote agent context: not running on a remote agent");
    }
}
