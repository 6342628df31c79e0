// Stand-in for Atlassian UPM's licence API (not served): only the members this plug-in calls.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {
    boolean isValid();
}
