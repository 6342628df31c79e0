/*
 * Plain mutable holder for a webhook event's context: its type, result, parent and child names and
 * keys, version and branch.
 */
package io.raldavio.smb.models.dto.webhook;

public class WebhookContextDto {

    public String type;
    public String result;
    public String parentName;
    public String parentKey;
    public String childName;
    public String childKey;
    public String version;
    public String branchName;
}
