package io.raldavio.smb.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.raldavio.smb.models.dto.FieldErrorDto;
import io.raldavio.smb.models.dto.SettingDto;

import java.util.List;

import org.junit.jupiter.api.Test;

class SettingManagerImplTest {

    private final SettingManagerImpl settingManager = new SettingManagerImpl(null, new TranslatorImpl());

    private static SettingDto setting(String name, Object value) {
        SettingDto dto = new SettingDto();
        dto.name = name;
        dto.value = value;
        return dto;
    }

    @Test
    void validSettingsHaveNoErrors() {
        assertTrue(settingManager.validate(List.of(setting("failBuild", false), setting("connectionTimeout", 10.0),
                setting("connectionTimeout", "15"))).isEmpty());
    }

    @Test
    void unknownNamesAndValuesOfAnotherTypeAreErrors() {
        List<FieldErrorDto> errors = settingManager.validate(List.of(setting("colour", "red"), setting("failBuild", "yes"),
                setting("connectionTimeout", 2.5), setting("connectionTimeout", true)));
        assertEquals(List.of("colour", "failBuild", "connectionTimeout", "connectionTimeout"), errors.stream().map(e -> e.field).toList());
        assertEquals("Unknown setting colour", errors.get(0).message);
    }
}
