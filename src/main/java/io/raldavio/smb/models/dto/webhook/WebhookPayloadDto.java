/*
 * Webhook body that ties a timestamp to a source and a context, with secrets held as a set of
 * distinct strings.
 */
package io.raldavio.smb.models.dto.webhook;

import java.util.HashSet;

public class WebhookPayloadDto {

    public String timestamp;
    public WebhookSourceDto source;
    public WebhookContextDto context;
    public HashSet<String> secrets;
}
