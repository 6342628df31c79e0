/*
 * Plain holder for one webhook's id, enabled flag, target URL and trigger type.
 */
package io.raldavio.smb.models.dto.webhook;

public class WebhookDto {

    public String id;
    public boolean isWebhookEnabled;
    public String webhookUrl;
    public String webhookTriggerType;
}
