// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.buildqueue.manager;

import com.atlassian.bamboo.v2.build.BuildContext;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

public interface CustomPreBuildQueuedAction extends Callable<BuildContext> {
    void init(@NotNull BuildContext buildContext);
}
