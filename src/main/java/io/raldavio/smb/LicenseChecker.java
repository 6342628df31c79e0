/*
 * Decides whether this plug-in may run by asking the host's plug-in licence manager, which Spring
 * injects as an imported Bamboo service.
 */
package io.raldavio.smb;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("licenseChecker")
public class LicenseChecker {

    private final PluginLicenseManager pluginLicenseManager;

    @Autowired
    public LicenseChecker(@BambooImport PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    /**
     * @return true only when the host holds a licence for this plug-in and that licence is valid
     */
    public boolean isLicenseValid() {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        // get is reached only after isDefined confirms a licence exists, so an absent licence
        // yields false without calling isValid.
        return license.isDefined() && license.get().isValid();
    }
}
