/*
 * Declares fetching one secret from a source of type T, located by path, name and discriminator,
 * with the value or an error carried in a SourceResponse.
 */
package io.raldavio.smb.sources;

import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.external.SecretValue;

public interface SecretProvider<T extends Source> {

    SourceResponse<SecretValue> getSecret(T source, String secretPath, String secretName, String secretDiscriminator);
}
