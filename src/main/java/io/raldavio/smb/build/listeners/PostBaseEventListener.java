/*
 * Shared webhook logic for the build and deployment completion listeners. A subclass gathers the
 * secret variables of a finished run and calls triggerWebhooks. That method groups secret keys by
 * source name and looks up each source. It checks the scope, license and trigger settings,
 * prefixes the secret keys with the source's secret path, and builds and serializes a payload. It
 * then posts that payload as JSON to the source's webhook URL. The subclass's getContextType picks
 * which trigger types apply and is written into the payload. A missing source, a refused scope, a
 * disabled webhook, a serialization error or a failed response affects only that source.
 */
package io.raldavio.smb.build.listeners;

import com.atlassian.event.api.EventPublisher;
import com.google.common.base.Strings;

import io.raldavio.smb.LicenseChecker;
import io.raldavio.smb.models.domain.secret.SecretVariable;
import io.raldavio.smb.models.domain.source.AsmSource;
import io.raldavio.smb.models.domain.source.CacSource;
import io.raldavio.smb.models.domain.source.HcvSource;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;
import io.raldavio.smb.models.dto.webhook.WebhookContextDto;
import io.raldavio.smb.models.dto.webhook.WebhookContextType;
import io.raldavio.smb.models.dto.webhook.WebhookPayloadDto;
import io.raldavio.smb.models.dto.webhook.WebhookSourceDto;
import io.raldavio.smb.models.external.RestResponse;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.services.RestClient;
import io.raldavio.smb.services.ScopeManager;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.TimeKeeper;
import io.raldavio.smb.utils.Utils;
import io.raldavio.smb.utils.exceptions.SerializationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

public abstract class PostBaseEventListener extends BaseEventListener {
    private static final Logger logger = Logger.getLogger(PostBaseEventListener.class);

    private final TimeKeeper timeKeeper;
    private final SourceRepository sourceRepository;
    private final ScopeManager scopeManager;
    private final RestClient restClient;
    private final Serializer serializer;
    private final LicenseChecker licenseChecker;

    protected PostBaseEventListener(
            EventPublisher eventPublisher,
            TimeKeeper timeKeeper,
            SourceRepository sourceRepository,
            ScopeManager scopeManager,
            RestClient restClient,
            Serializer serializer,
            LicenseChecker licenseChecker
    ) {
        super(eventPublisher);
        this.timeKeeper = timeKeeper;
        this.sourceRepository = sourceRepository;
        this.scopeManager = scopeManager;
        this.restClient = restClient;
        this.serializer = serializer;
        this.licenseChecker = licenseChecker;
    }

    /**
     * Sends at most one POST per distinct source name among the variables, not one per variable,
     * so an empty set sends nothing. The parent and child keys feed both the scope check and the
     * payload; the other strings only reach the payload.
     */
    protected void triggerWebhooks(
            Set<SecretVariable> secretVariables,
            String result,
            String parentName,
            String parentKey,
            String childName,
            String childKey,
            String version,
            String branchName
    ) {
        // For example, variables (vault, db/pass), (vault, api) and (aws, token) give {vault:
        // {db/pass, api}, aws: {token}}, which means two webhook calls.
        HashMap<String, HashSet<String>> secretManagers = this.assembleSecretManagers(secretVariables);
        for (Map.Entry<String, HashSet<String>> entry : secretManagers.entrySet()) {
            String secretManagerName = entry.getKey();
            HashSet<String> secrets = entry.getValue();

            // A name with no stored source is skipped at debug level, so unknown source names in
            // variables fail quietly.
            Source source = this.sourceRepository.getByName(secretManagerName);
            if (source == null) {
                logger.debug(String.format("Skipping webhook for source %s: does not exist", secretManagerName));
                continue;
            }

            // Authorization is checked against both the parent and the child key. For builds these
            // are the plan and its first child item, and for deployments the deployment project id
            // and environment id.
            if (!this.scopeManager.isAuthorized(source, parentKey, childKey)) {
                logger.debug(String.format("Skipping webhook for source %s: unauthorized scope", source.name));
                continue;
            }

            // shouldTrigger checks the license first, so with an invalid license every source is
            // skipped and a warning is logged for each.
            if (!this.shouldTrigger(source)) {
                logger.info(String.format("Webhook should not be triggered for %s - %s", parentName, childName));
                continue;
            }

            // Only the local reference is replaced; the prefixed set is a new set, and the grouped
            // set in the map keeps its unprefixed keys.
            secrets = this.correctSecretPaths(source, secrets);
            String url = source.webhookUrl;
            WebhookPayloadDto payloadDto = this.createPayload(
                    source,
                    secrets,
                    result,
                    parentName,
                    parentKey,
                    childName,
                    childKey,
                    version,
                    branchName
            );

            String body;
            try {
                body = this.serializer.serialize(payloadDto);
            } catch (SerializationException ex) {
                logger.error(ex.getMessage(), ex);
                continue;
            }

            RestResponse response = this.restClient.postJson(url, body, null);
            // The outcome is only logged; a failed call is not retried, and the loop goes on to
            // the next source.
            if (response.isSuccess()) {
                logger.info(String.format("Webhook trigger for %s - %s success", parentName, childName));
            } else {
                logger.warn(String.format("Webhook trigger for %s - %s failure", parentName, childName));
            }
        }
    }

    /**
     * Drives both the trigger-type filter in shouldTrigger and the context type written into each
     * payload.
     */
    protected abstract WebhookContextType getContextType();

    /**
     * Secret keys are collected into a HashSet per source, so the same key named twice for one
     * source is sent once.
     */
    private HashMap<String, HashSet<String>> assembleSecretManagers(Set<SecretVariable> secretVariables) {
        HashMap<String, HashSet<String>> secretManagers = new HashMap<>();
        for (SecretVariable secretVariable : secretVariables) {
            if (secretManagers.containsKey(secretVariable.getSource())) {
                HashSet<String> secrets = secretManagers.get(secretVariable.getSource());
                secrets.add(secretVariable.getKey());
            } else {
                HashSet<String> secrets = new HashSet<>();
                secrets.add(secretVariable.getKey());
                secretManagers.put(secretVariable.getSource(), secrets);
            }
        }
        return secretManagers;
    }

    /**
     * Only HcvSource, AsmSource and CacSource are prefixed, and only when their secretPath is
     * non-empty. Any other source, or an empty path, returns the same set unchanged.
     */
    private HashSet<String> correctSecretPaths(Source source, HashSet<String> secrets) {
        if (source instanceof HcvSource) {
            var hcvSource = (HcvSource)source;
            if (!Strings.isNullOrEmpty(hcvSource.secretPath)) {
                secrets = this.prefixSecretPath(hcvSource.secretPath, secrets);
            }
        }

        if (source instanceof AsmSource) {
            var asmSource = (AsmSource)source;
            if (!Strings.isNullOrEmpty(asmSource.secretPath)) {
                secrets = this.prefixSecretPath(asmSource.secretPath, secrets);
            }
        }

        if (source instanceof CacSource) {
            var cacSource = (CacSource)source;
            if (!Strings.isNullOrEmpty(cacSource.secretPath)) {
                secrets = this.prefixSecretPath(cacSource.secretPath, secrets);
            }
        }

        return secrets;
    }

    /**
     * Each key is joined to the path by Utils.joinPaths into a new set, so two keys that join to
     * the same path become one entry.
     */
    private HashSet<String> prefixSecretPath(String secretPath, HashSet<String> secrets) {
        var correctedSecrets = new HashSet<String>();
        for (String secret : secrets) {
            correctedSecrets.add(Utils.joinPaths(secretPath, secret));
        }
        return correctedSecrets;
    }

    /**
     * Checks run in this order: license, null source, webhook switch, then trigger type. A null
     * trigger type fires in every context. Otherwise the stored type must equal BOTH's key or the
     * current context's key; for example, a DEPLOYMENT setting in a BUILD context returns false.
     */
    private boolean shouldTrigger(Source source) {
        if (!this.licenseChecker.isLicenseValid()) {
            logger.warn("Plugin license invalid");
            return false;
        }

        if (source == null) {
            return false;
        }

        if (!source.isWebhookEnabled) {
            return false;
        }

        if (source.webhookTriggerType == null) {
            return true;
        }

        switch (this.getContextType()) {
            case BUILD:
                return source.webhookTriggerType.equals(WebhookTriggerType.BOTH.getKey()) ||
                        source.webhookTriggerType.equals(WebhookTriggerType.BUILD.getKey());
            case DEPLOYMENT:
                return source.webhookTriggerType.equals(WebhookTriggerType.BOTH.getKey()) ||
                        source.webhookTriggerType.equals(WebhookTriggerType.DEPLOYMENT.getKey());
            default:
                // Any context type other than BUILD or DEPLOYMENT throws here, and the exception
                // leaves triggerWebhooks, ending the loop for the remaining sources.
                throw new NotImplementedException();
        }
    }

    /**
     * Called once per source, so each payload gets its own timestamp. It is protected, so a
     * subclass may override it to change the payload shape.
     */
    protected WebhookPayloadDto createPayload(
            Source source,
            HashSet<String> secrets,
            String result,
            String parentName,
            String parentKey,
            String childName,
            String childKey,
            String version,
            String branchName
    ) {
        WebhookPayloadDto payloadDto = new WebhookPayloadDto();
        payloadDto.timestamp = this.timeKeeper.iso8601Now();
        payloadDto.secrets = secrets;

        WebhookSourceDto sourceDto = new WebhookSourceDto();
        sourceDto.id = source.id;
        sourceDto.name = source.name;
        sourceDto.type = source.type;
        // The numeric-or-key type is kept as sent, with a readable type name derived from it
        // through SourceType.fromKey.
        sourceDto.typeName = SourceType.fromKey(source.type).toString();
        payloadDto.source = sourceDto;

        WebhookContextDto contextDto = new WebhookContextDto();
        contextDto.type = this.getContextType().getKey();
        contextDto.result = result;
        contextDto.parentName = parentName;
        contextDto.parentKey = parentKey;
        contextDto.childName = childName;
        contextDto.childKey = childKey;
        contextDto.version = version;
        contextDto.branchName = branchName;
        payloadDto.context = contextDto;

        return payloadDto;
    }
}
