/*
 * Plain holder that identifies a webhook's source by id, name, type and type name.
 */
package io.raldavio.smb.models.dto.webhook;

public class WebhookSourceDto {

    public String id;
    public String name;
    public String type;
    public String typeName;
}
