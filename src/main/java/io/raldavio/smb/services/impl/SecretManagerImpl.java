/*
 * Resolves secret variables against configured sources, returning each variable with either its
 * secret value or a translated error message set on it. resolve runs its checks in a fixed order
 * (license, source lookup by name, then scope authorization for the caller's parent and child
 * keys) and stops at the first one that fails. Only after all three pass does it choose a
 * SecretProvider from the source's type and fetch the secret. resolveAll applies resolve to every
 * input variable and gathers the results into a new set.
 */
package io.raldavio.smb.services.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;

import io.raldavio.smb.LicenseChecker;
import io.raldavio.smb.models.domain.secret.SecretVariable;
import io.raldavio.smb.models.domain.source.Source;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.repositories.SourceRepository;
import io.raldavio.smb.services.ScopeManager;
import io.raldavio.smb.services.SecretManager;
import io.raldavio.smb.services.Translator;
import io.raldavio.smb.sources.SecretProvider;
import io.raldavio.smb.sources.SourceClientResolver;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings("unused")
@ExportAsDevService(SecretManager.class)
@BambooComponent("secretManager")
public class SecretManagerImpl implements SecretManager {

    private final SourceRepository sourceRepository;

    private final ScopeManager scopeManager;

    private final SourceClientResolver sourceClientResolver;

    private final LicenseChecker licenseChecker;

    private final Translator translator;



    @Autowired
    public SecretManagerImpl(SourceRepository sourceRepository,
                             ScopeManager scopeManager,
                             SourceClientResolver sourceClientResolver,
                             LicenseChecker licenseChecker,
                             Translator translator) {
        this.sourceRepository = sourceRepository;
        this.scopeManager = scopeManager;
        this.sourceClientResolver = sourceClientResolver;
        this.licenseChecker = licenseChecker;
        this.translator = translator;
    }


    @Override
    public Set<SecretVariable> resolveAll(Set<SecretVariable> unresolvedSecretVariables,
                                          String parentKey,
                                          String childKey) {
        // Results go into a HashSet, so results that are equal under SecretVariable.equals
        // collapse into one, and the output can be smaller than the input.
        Set<SecretVariable> resolvedSecretVariables = new HashSet<>();
        for (SecretVariable secretVariable : unresolvedSecretVariables) {
            SecretVariable resolvedSecretVariable = resolve(secretVariable, parentKey, childKey);
            resolvedSecretVariables.add(resolvedSecretVariable);
        }
        return resolvedSecretVariables;
    }

    @Override
    public SecretVariable resolve(SecretVariable secretVariable,
                                  String parentKey,
                                  String childKey) {
        // The license is checked on every call before anything else, so an invalid license marks
        // each variable with an error without touching the repository or any remote source.
        if (!licenseChecker.isLicenseValid()) {
            return secretVariable.setError(translator.get("error.invalid_license_short"));
        }
        String sourceName = secretVariable.getSource();

        // The source is found by the name stored in the variable; an unknown name yields an error
        // that names it.
        Source source = sourceRepository.getByName(sourceName);
        if (source == null) {
            return secretVariable.setError(translator.get("error.source_unknown", sourceName));
        }

        // ScopeManager decides from the build's or deployment's parent and child keys whether this
        // source may be read; a refusal yields an error naming the source.
        if (!scopeManager.isAuthorized(source, parentKey, childKey)) {
            return secretVariable.setError(translator.get("error.source_unauthorized", sourceName));
        }

        return resolveBySource(source, secretVariable);
    }


    private SecretVariable resolveBySource(Source source, SecretVariable secretVariable) {
        // The stored type key is mapped to a SourceType, which selects the provider for that kind
        // of source.
        SourceType type = SourceType.fromKey(source.type);
        SecretProvider secretProvider = sourceClientResolver.getSecretProvider(type);
        return resolveSecret(secretProvider, source, secretVariable);
    }


    private SecretVariable resolveSecret(SecretProvider secretProvider, Source source, SecretVariable secretVariable) {
        String secretPath = secretVariable.getKeyStem();
        String secretName = secretVariable.getKeyLeaf();
        String discriminator = secretVariable.getDiscriminator();
        // The variable's key stem, key leaf and discriminator are passed to the provider as path,
        // name and discriminator.
        SourceResponse<SecretValue> secretResponse = secretProvider.getSecret(source, secretPath, secretName, discriminator);
        if (!secretResponse.isSuccess()) {
            // Provider failures keep their own error text when it is non-empty; otherwise
            // handleUnknown supplies a generic verify-configuration message.
            return secretVariable.setError(handleUnknown(secretResponse.getError()));
        }
        String value = secretResponse.getData().getValue();
        // On success the value inside the response data becomes the variable's resolved secret.
        return secretVariable.setResolved(value);
    }


    private String handleUnknown(String error) {
        if (error != null && !error.isEmpty()) {
            return error;
        }
        return translator.get("error.verify_configuration");
    }

}
