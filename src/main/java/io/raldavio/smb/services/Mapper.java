/*
 * Declares one generic conversion from any object into an instance of a requested class.
 */
package io.raldavio.smb.services;

public interface Mapper {
    <T> T map(Object source, Class<T> destinationType);
}
