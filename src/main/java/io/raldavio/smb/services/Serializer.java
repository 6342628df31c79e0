/*
 * Declares conversion of an object to a string and back, either into a class or into a reflected
 * generic Type; any failure surfaces as SerializationException.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.utils.exceptions.SerializationException;

import java.lang.reflect.Type;

public interface Serializer {
    String serialize(Object object) throws SerializationException;

    <T> T deserialize(String data, Class<T> type) throws SerializationException;

    <T> T deserialize(String data, Type type) throws SerializationException;
}
