/*
 * Secret values as string pairs, with the version metadata beside them.
 */
package io.raldavio.smb.models.external.hashicorp;

import java.util.Map;

public class HashiSecretData {

	public Map<String,String> data;
	public HashiSecretMetadata metadata;
}
