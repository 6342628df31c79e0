// Stand-in for Bamboo's API (not served): only the members this plug-in calls.
package com.atlassian.bamboo.ww2.actions.build.admin.create;

public class BuildConfiguration {
}
