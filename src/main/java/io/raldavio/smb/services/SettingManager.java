/*
 * Declares access to the global settings and to two values: whether a build should fail, and a
 * connection timeout in whole seconds. It also validates a list of setting DTOs into field errors.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.models.domain.setting.Setting;
import io.raldavio.smb.models.dto.FieldErrorDto;
import io.raldavio.smb.models.dto.SettingDto;

import java.util.List;

public interface SettingManager {
    List<Setting> getGlobalSettings();
    boolean shouldFailBuild();
    int connectionTimeoutInSec();
    List<FieldErrorDto> validate(List<SettingDto> data);
}
