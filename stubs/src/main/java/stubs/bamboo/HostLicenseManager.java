// Stand-in for UPM's PluginLicenseManager: no licence is installed for the plug-in, and nothing can install one.
package stubs.bamboo;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public final class HostLicenseManager implements PluginLicenseManager {
    @Override
    public Option<PluginLicense> getLicense() {
        // Always none, unlike UPM once a licence is installed.
        return Option.none();
    }
}
