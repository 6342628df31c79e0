// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.ResultKey;
import com.atlassian.bamboo.build.logger.BuildLogger;

public interface BuildLoggerManager {
    BuildLogger getLogger(ResultKey resultKey);
}
