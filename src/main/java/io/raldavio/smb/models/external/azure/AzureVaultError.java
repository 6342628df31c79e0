/*
 * Code and message pair read from an Azure vault error body.
 */
package io.raldavio.smb.models.external.azure;

public class AzureVaultError {
    public String code;
    public String message;
}
