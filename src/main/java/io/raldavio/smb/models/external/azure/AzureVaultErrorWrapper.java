/*
 * Outer Azure vault error body whose error field holds the code and message.
 */
package io.raldavio.smb.models.external.azure;

public class AzureVaultErrorWrapper {
    public AzureVaultError error;
}
