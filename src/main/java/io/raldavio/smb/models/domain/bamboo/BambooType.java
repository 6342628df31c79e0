/*
 * Kinds of Bamboo item a key can name, as assigned by BambooKeyType.from.
 */
package io.raldavio.smb.models.domain.bamboo;

public enum BambooType {
    PROJECT,
    PLAN,
    DEPLOYMENT,
    ENVIRONMENT
}
