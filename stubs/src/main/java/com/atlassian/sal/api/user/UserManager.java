// Stand-in for Atlassian SAL's API (not served): only the members this plug-in calls (none yet: a parameter type).
package com.atlassian.sal.api.user;

public interface UserManager {
}
