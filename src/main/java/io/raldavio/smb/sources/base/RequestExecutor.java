/*
 * One REST call that requestWithRetry can run again until it succeeds or the attempts run out.
 */
package io.raldavio.smb.sources.base;

import io.raldavio.smb.models.external.RestResponse;

public interface RequestExecutor {

    RestResponse doExecute();
}
