/*
 * Maps each stored type key to a parser that turns value text into a typed value.
 */
package io.raldavio.smb.models.domain.setting;

import org.apache.commons.lang.NotImplementedException;

public enum SettingType {

    BOOLEAN("boolean"),
    INTEGER("integer");

    private final String key;

    SettingType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static SettingType fromKey(String key) {
        for (SettingType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        // Any unknown key, null included, ends in NotImplementedException instead of a null
        // result.
        throw new NotImplementedException();
    }

    /**
     * Turns the stored text into this type's value
     */
    public Object parse(String text) {
        switch (this) {
            case BOOLEAN:
                // Anything other than "true" in any case, null included, parses as false.
                return Boolean.parseBoolean(text);
            case INTEGER:
                // Surrounding whitespace is trimmed first; null text throws NullPointerException
                // and non-digits NumberFormatException.
                return Integer.parseInt(text.trim());
            default:
                throw new NotImplementedException();
        }
    }
}
