/*
 * Vault error body that lists its messages as a string array.
 */
package io.raldavio.smb.models.external.hashicorp;

public class HashiError {

    public String[] errors;
}
