/*
 * Empty base type that limits what a paged result may hold.
 */
package io.raldavio.smb.models.external.thycotic;

public abstract class ThycoticRecord {
}
