/*
 * Serves the plug-in's global settings and checks submitted values for them. Reads go through
 * getGlobalSetting, which prefers a row stored under the global scope and otherwise falls back to
 * the built-in default, so a known setting has a value even before anything is saved. validate
 * checks incoming DTOs against the same defaults map, which doubles as the list of known names and
 * their types.
 */
package io.raldavio.smb.services.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;

import io.raldavio.smb.models.domain.setting.Setting;
import io.raldavio.smb.models.domain.setting.SettingType;
import io.raldavio.smb.models.dto.FieldErrorDto;
import io.raldavio.smb.models.dto.SettingDto;
import io.raldavio.smb.repositories.SettingRepository;
import io.raldavio.smb.services.SettingManager;
import io.raldavio.smb.services.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("settingManager")
public class SettingManagerImpl implements SettingManager {

    public static final String SCOPE_GLOBAL = "global";
    public static final String FAIL_BUILD = "failBuild";
    public static final String CONNECTION_TIMEOUT = "connectionTimeout";

    // Known global settings with their types and defaults
    private static final Map<String, Setting> DEFAULTS = Map.of(
            FAIL_BUILD, new Setting(0, FAIL_BUILD, SCOPE_GLOBAL, SettingType.BOOLEAN, true),
            CONNECTION_TIMEOUT, new Setting(0, CONNECTION_TIMEOUT, SCOPE_GLOBAL, SettingType.INTEGER, 30));

    private final SettingRepository settingRepository;
    private final Translator translator;

    @Autowired
    public SettingManagerImpl(SettingRepository settingRepository, Translator translator) {
        this.settingRepository = settingRepository;
        this.translator = translator;
    }

    @Override
    public List<Setting> getGlobalSettings() {
        return List.of(getGlobalSetting(FAIL_BUILD), getGlobalSetting(CONNECTION_TIMEOUT));
    }

    @Override
    public boolean shouldFailBuild() {
        // The stored value is cast directly, so a saved failBuild row must hold a Boolean object;
        // the default holds true.
        return (Boolean) getGlobalSetting(FAIL_BUILD).getValue();
    }

    @Override
    public int connectionTimeoutInSec() {
        return (Integer) getGlobalSetting(CONNECTION_TIMEOUT).getValue();
    }

    @Override
    public List<FieldErrorDto> validate(List<SettingDto> data) {
        List<FieldErrorDto> errors = new ArrayList<>();
        for (SettingDto dto : data) {
            // Each DTO is checked on its own. An unknown name gets the unknown-setting error and
            // its value is never checked, and the list stays empty when every entry passes.
            Setting known = DEFAULTS.get(dto.name);
            if (known == null) {
                errors.add(new FieldErrorDto(dto.name, translator.get("error.setting_unknown", dto.name)));
            } else if (!isOfType(known.getType(), dto.value)) {
                errors.add(new FieldErrorDto(dto.name, translator.get("error.setting_invalid_value", dto.name)));
            }
        }
        return errors;
    }

    private Setting getGlobalSetting(String name) {
        Setting setting = settingRepository.getByNameAndScope(name, SCOPE_GLOBAL);
        return setting != null ? setting : DEFAULTS.get(name);
    }

    private boolean isOfType(SettingType type, Object value) {
        switch (type) {
            case BOOLEAN:
                // Only a Boolean or the exact lower-case strings pass, so "TRUE" or "yes" is
                // rejected.
                return value instanceof Boolean || "true".equals(value) || "false".equals(value);
            case INTEGER:
                if (value instanceof Number) {
                    // A number counts as an integer when it has no fraction: 30.0 passes, 30.5
                    // fails.
                    return ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue());
                }
                // At most nine digits with an optional minus keeps the string inside int range:
                // "-123456789" passes, "1234567890" fails.
                return value instanceof String && ((String) value).matches("-?\\d{1,9}");
            default:
                return false;
        }
    }
}
