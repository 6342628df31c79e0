/*
 * Converts between stored source domain objects and the DTOs exchanged with callers, on top of one
 * ModelMapper set to field matching with the strict strategy. The constructor configures
 * ModelMapper, then registers two converters for each of eight source types. The outbound
 * converter turns the concrete domain class into SourceDto: it builds the concrete DTO, fills
 * display names, defaults absent keys and blanks the credential fields. The inbound converter
 * turns the concrete DTO into Source by building the concrete domain class. map only delegates, so
 * every conversion runs through the type maps held in the shared ModelMapper.
 */
package io.raldavio.smb.services.impl;

import io.raldavio.smb.models.domain.source.AkvSource;
import io.raldavio.smb.models.domain.source.AsmSource;
import io.raldavio.smb.models.domain.source.CacSource;
import io.raldavio.smb.models.domain.source.GsmSource;
import io.raldavio.smb.models.domain.source.HcvSource;
import io.raldavio.smb.models.domain.source.KsmSource;
import io.raldavio.smb.models.domain.source.OcvSource;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.domain.source.TssSource;
import io.raldavio.smb.models.domain.source.WebhookTriggerType;
import io.raldavio.smb.models.dto.source.AkvSourceDto;
import io.raldavio.smb.models.dto.source.AsmSourceDto;
import io.raldavio.smb.models.dto.source.CacSourceDto;
import io.raldavio.smb.models.dto.source.GsmSourceDto;
import io.raldavio.smb.models.dto.source.HcvSourceDto;
import io.raldavio.smb.models.dto.source.KsmSourceDto;
import io.raldavio.smb.models.dto.source.OcvSourceDto;
import io.raldavio.smb.models.dto.source.SourceDto;
import io.raldavio.smb.models.dto.source.TssSourceDto;
import io.raldavio.smb.models.external.aws.AwsCredentialType;
import io.raldavio.smb.models.external.hashicorp.HashiEngineType;
import io.raldavio.smb.services.Mapper;

import org.modelmapper.ModelMapper;
import org.modelmapper.convention.MatchingStrategies;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.regions.RegionMetadata;

@SuppressWarnings("unused") // instantiated by Spring
@Component("mapper")
public class MapperImpl implements Mapper {
    /**
     * Configured only in the constructor; the converters below call back into this same instance
     * for their field-by-field copies.
     */
    private final ModelMapper modelMapper = new ModelMapper();

    /**
     * Field matching lets ModelMapper copy fields directly, and STRICT copies a value only when
     * source and destination names match exactly. These settings are applied before
     * configureMappings, so the type maps are built with them.
     */
    public MapperImpl() {
        modelMapper.getConfiguration()
            .setFieldMatchingEnabled(true)
            .setMatchingStrategy(MatchingStrategies.STRICT);

        configureMappings();
    }

    /**
     * ModelMapper picks the type map from the runtime class of source and the requested type. So
     * map(akvSource, SourceDto.class) returns an AkvSourceDto with its credentials blanked, and
     * map(akvSourceDto, Source.class) returns an AkvSource.
     */
    @Override
    public <T> T map(Object source, Class<T> destinationType) {
        return modelMapper.map(source, destinationType);
    }

    /**
     * Registers one pair of type maps per source type; the pairs are independent, so the order of
     * these calls does not change results.
     */
    private void configureMappings() {
        configureAkvMappings();
        configureHcvMappings();
        configureAsmMappings();
        configureGsmMappings();
        configureCacMappings();
        configureOcvMappings();
        configureTssMappings();
        configureKsmMappings();
    }

    private void configureAkvMappings() {
        // includes reduction of Client ID and Client Secret
        modelMapper.createTypeMap(AkvSource.class, SourceDto.class)
            .setConverter(context -> {
                // Targets AkvSourceDto rather than SourceDto, so ModelMapper does a plain field
                // copy for this pair and does not re-enter this converter. Everything is copied
                // first, credentials included, and blanked below.
                AkvSourceDto destination = modelMapper.map(context.getSource(), AkvSourceDto.class);
                // The display name is SourceType.fromKey applied to the copied type key, rendered
                // with toString.
                destination.typeName = SourceType.fromKey(destination.type).toString();

                // The null test reads the domain source; a stored source with no trigger type is
                // shown with BOTH's key, and a stored value passes through unchanged.
                if (context.getSource().webhookTriggerType == null) {
                    destination.webhookTriggerType = WebhookTriggerType.BOTH.getKey();
                }

                // Emptied after the copy, so the outbound DTO never carries the stored client id
                // or secret.
                destination.clientId = "";
                destination.clientSecret = "";

                return destination;
            });

        // In the inbound direction, a DTO requested as Source becomes an AkvSource with every
        // matching field copied, credentials included, and no defaults or blanking applied.
        modelMapper.createTypeMap(AkvSourceDto.class, Source.class)
            .setConverter(mappingContext -> modelMapper.map(mappingContext.getSource(), AkvSource.class));
    }

    private void configureHcvMappings() {
        // includes reduction of Role ID and Secret ID
        modelMapper.createTypeMap(HcvSource.class, SourceDto.class)
            .setConverter(context -> {
                HcvSourceDto destination = modelMapper.map(context.getSource(), HcvSourceDto.class);
                destination.typeName = SourceType.fromKey(destination.type).toString();

                if (context.getSource().webhookTriggerType == null) {
                    destination.webhookTriggerType = WebhookTriggerType.BOTH.getKey();
                }

                // Must come before engineTypeName is derived below, because fromKey reads
                // destination.engineType; a stored source with no engine type is shown as KV_V2.
                if (context.getSource().engineType == null) {
                    destination.engineType = HashiEngineType.KV_V2.getKey();
                }

                destination.engineTypeName = HashiEngineType.fromKey(destination.engineType).toString();
                // Role ID and Secret ID are blanked only after the derived names are set.
                destination.roleId = "";
                destination.secretId = "";

                return destination;
            });

        modelMapper.createTypeMap(HcvSourceDto.class, Source.class)
            .setConverter(mappingContext -> modelMapper.map(mappingContext.getSource(), HcvSource.class));
    }

    private void configureAsmMappings() {
        // includes reduction of Access Key ID and Secret Access Key
        modelMapper.createTypeMap(AsmSource.class, SourceDto.class)
            .setConverter(context -> {
                AsmSourceDto destination = modelMapper.map(context.getSource(), AsmSourceDto.class);
                destination.typeName = SourceType.fromKey(destination.type).toString();

                if (context.getSource().webhookTriggerType == null) {
                    destination.webhookTriggerType = WebhookTriggerType.BOTH.getKey();
                }

                // Turns the copied region key into the AWS SDK's descriptive region name, via
                // Region.of and RegionMetadata.of.
                RegionMetadata regionMetadata = RegionMetadata.of(Region.of(destination.region));
                destination.regionName = regionMetadata.description();

                // Defaulting to EXPLICIT precedes the credentialTypeName lookup below for the same
                // reason as the engine type above: fromKey reads the possibly defaulted key.
                if (context.getSource().credentialType == null) {
                    destination.credentialType = AwsCredentialType.EXPLICIT.getKey();
                }

                destination.credentialTypeName = AwsCredentialType.fromKey(destination.credentialType).toString();
                // Both AWS keys are emptied, while region and credential type stay visible.
                destination.accessKeyId = "";
                destination.secretAccessKey = "";

                return destination;
            });

        // The inbound copy into AsmSource applies none of the outbound defaults.
        modelMapper.createTypeMap(AsmSourceDto.class, Source.class)
            .setConverter(mappingContext -> modelMapper.map(mappingContext.getSource(), AsmSource.class));
    }

    private void configureGsmMappings() {
        // includes reduction of Credentials
        modelMapper.createTypeMap(GsmSource.class, SourceDto.class)
            .setConverter(context -> {
                GsmSourceDto destination = modelMapper.map(context.getSource(), GsmSourceDto.class);
                destination.typeName = SourceType.fromKey(destination.type).toString();

                if (context.getSource().webhookTriggerType == null) {
                    destination.webhookTriggerType = WebhookTriggerType.BOTH.getKey();
                }

                // The credentials string is the only field blanked for this type.
                destination.credentials = "";

                return destination;
            });

        modelMapper.createTypeMap(GsmSourceDto.class, Source.class)
            .setConverter(mappingContext -> modelMapper.map(mappingContext.getSource(), GsmSource.class));
    }

    private void configureCacMappings() {
        // includes reduction of Login and API Key
        modelMapper.createTypeMap(CacSource.class, SourceDto.class)
            .setConverter(context -> {
                CacSourceDto destination = modelMapper.map(context.getSource(), CacSourceDto.class);
                destination.typeName = SourceType.fromKey(destination.type).toString();

                if (context.getSource().webhookTriggerType == null) {
                    destination.webhookTriggerType = WebhookTriggerType.BOTH.getKey();
                }

                // Login and API key are emptied; all other fields stay as copied.
                destination.login = "";
                destination.apiKey = "";

                return destination;
            });

        modelMapper.createTypeMap(CacSourceDto.class, Source.class)
            .setConverter(mappingContext -> modelMapper.map(mappingContext.getSource(), CacSource.class));
    }

    private void configureOcvMappings() {
        // includes reduction of User ID, Private Key, Private Key Fingerprint, and Private Key Password
        modelMapper.createTypeMap(OcvSource.class, SourceDto.class)
            .setConverter(context -> {
                OcvSourceDto destination = modelMapper.map(context.getSource(), OcvSourceDto.class);
                destination.typeName = SourceType.fromKey(destination.type).toString();

                if (context.getSource().webhookTriggerType == null) {
                    destination.webhookTriggerType = WebhookTriggerType.BOTH.getKey();
                }

                // All four fields are emptied, so none of the user id, the private key, its
                // fingerprint or its password leaves through the DTO.
                destination.userId = "";
                destination.privateKey = "";
                destination.privateKeyFingerprint = "";
                destination.privateKeyPassword = "";

                return destination;
            });

        modelMapper.createTypeMap(OcvSourceDto.class, Source.class)
            .setConverter(mappingContext -> modelMapper.map(mappingContext.getSource(), OcvSource.class));
    }

    private void configureTssMappings() {
        // includes reduction of Username and Password
        modelMapper.createTypeMap(TssSource.class, SourceDto.class)
            .setConverter(context -> {
                TssSourceDto destination = modelMapper.map(context.getSource(), TssSourceDto.class);
                destination.typeName = SourceType.fromKey(destination.type).toString();

                if (context.getSource().webhookTriggerType == null) {
                    destination.webhookTriggerType = WebhookTriggerType.BOTH.getKey();
                }

                // Username and password are emptied after the copy.
                destination.username = "";
                destination.password = "";

                return destination;
            });

        modelMapper.createTypeMap(TssSourceDto.class, Source.class)
            .setConverter(mappingContext -> modelMapper.map(mappingContext.getSource(), TssSource.class));
    }

    private void configureKsmMappings() {
        // includes reduction of Config
        modelMapper.createTypeMap(KsmSource.class, SourceDto.class)
            .setConverter(context -> {
                // No trigger-type default is set for this type; after the copy, only typeName and
                // config are changed.
                KsmSourceDto destination = modelMapper.map(context.getSource(), KsmSourceDto.class);
                destination.typeName = SourceType.fromKey(destination.type).toString();

                // Config is the only credential field blanked here.
                destination.config = "";

                return destination;
            });

        modelMapper.createTypeMap(KsmSourceDto.class, Source.class)
            .setConverter(mappingContext -> modelMapper.map(mappingContext.getSource(), KsmSource.class));
    }
}
