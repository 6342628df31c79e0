/*
 * Declares lookup of a typed component by bean id, and autowiring of an existing object.
 */
package io.raldavio.smb.services;

public interface PluginContainerManager {
    <T> T getComponent(String beanId, Class<T> type);
    void autowireComponent(Object object);
}
