/*
 * Holds a secret parsed as string-to-string pairs under its single value field.
 */
package io.raldavio.smb.models.external.aws;

import java.util.Map;

public class AwsKeyValueSecret {
    public Map<String,String> value;
}
