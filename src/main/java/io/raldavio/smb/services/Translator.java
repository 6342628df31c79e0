/*
 * Declares message lookup by key, with an overload taking parameters for the message.
 */
package io.raldavio.smb.services;

public interface Translator {
    String get(String key);

    String get(String key, Object... params);
}
