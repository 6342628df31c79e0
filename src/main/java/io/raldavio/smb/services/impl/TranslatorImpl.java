/*
 * Looks up message texts by key in the "smb" resource bundle and fills their numbered placeholders
 * with MessageFormat.
 */
package io.raldavio.smb.services.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;

import io.raldavio.smb.services.Translator;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages from the plug-in's i18n resource (smb.properties)
 */
@BambooComponent("translator")
public class TranslatorImpl implements Translator {

    /**
     * Loaded once when the component is created, for the JVM's default locale.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("smb");

    @Override
    public String get(String key) {
        return get(key, new Object[0]);
    }

    @Override
    public String get(String key, Object... params) {
        try {
            return MessageFormat.format(bundle.getString(key), params);
        } catch (MissingResourceException ex) {
            // A missing key returns the key itself instead of throwing.
            return key;
        }
    }
}
