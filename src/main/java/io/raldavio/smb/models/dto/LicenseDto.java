/*
 * Carries a single license validity flag; the no-argument constructor leaves it false.
 */
package io.raldavio.smb.models.dto;

public class LicenseDto {

    private boolean isLicenseValid;

    public LicenseDto() {

    }

    public LicenseDto(boolean isLicenseValid) {
        this.isLicenseValid = isLicenseValid;
    }

    public boolean getIsLicenseValid() {
        return isLicenseValid;
    }
}
