/*
 * AWS Secrets Manager view of a source. The constructor takes AWS SDK Region and AwsCredentialType
 * objects and flattens each into two strings, an id or key for use in code and a readable name, so
 * the DTO holds only plain values.
 */
package io.raldavio.smb.models.dto.source;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;
import io.raldavio.smb.models.external.aws.AwsCredentialType;

import java.util.List;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.regions.RegionMetadata;

public class AsmSourceDto extends SourceDto {

    // Region id
    public String region;

    // Region description
    public String regionName;

    /**
     * Path in the secrets manager to read secrets from, stored as given.
     */
    public String secretPath;

    // Authentication Properties
    public String credentialType;
    public String credentialTypeName;
    public String accessKeyId;
    public String secretAccessKey;

    public AsmSourceDto() {
    }

    public AsmSourceDto(String id, String name, boolean isConnectionTest, boolean withCredentials, boolean isScopeGlobal, boolean isPlanDeploymentAllowed, List<String> scopeKeys, boolean isWebhookEnabled, String webhookUrl, WebhookTriggerType webhookTriggerType,
                        Region region, String secretPath, AwsCredentialType credentialType, String accessKeyId, String secretAccessKey) {

        super(id, name, SourceType.AWS_SECRETS_MANAGER, isScopeGlobal, isPlanDeploymentAllowed, scopeKeys, isWebhookEnabled, webhookUrl, webhookTriggerType,
                isConnectionTest, withCredentials);

        // The region must be non-null; for example Region.US_EAST_1 yields the id "us-east-1".
        this.region = region.id();

        // Get friendly name (description) for region id
        RegionMetadata regionMetadata = RegionMetadata.of(region);
        this.regionName = regionMetadata.description();

        this.secretPath = secretPath;

        // Credentials Type
        this.credentialType = credentialType.getKey();
        this.credentialTypeName = credentialType.toString();

        // Access Key Properties
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
    }
}
