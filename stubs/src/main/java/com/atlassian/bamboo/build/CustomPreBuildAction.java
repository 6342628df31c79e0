// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CustomPreBuildAction extends Callable<BuildContext> {
    void init(@NotNull BuildContext buildContext);

    @Nullable
    ErrorCollection validate(BuildConfiguration buildConfiguration);
}
