/*
 * Maps each SourceType to the injected client for that secret source, so callers can reach either
 * its secret-reading role or its health-checking role through one lookup. Both public getters
 * delegate to the same private switch. The resolver holds no state beyond the eight clients that
 * Spring injects once, at construction.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;

import io.raldavio.smb.models.domain.source.SourceType;
import io.raldavio.smb.sources.AkvSourceClient;
import io.raldavio.smb.sources.AsmSourceClient;
import io.raldavio.smb.sources.CacSourceClient;
import io.raldavio.smb.sources.ConnectionHealthProvider;
import io.raldavio.smb.sources.GsmSourceClient;
import io.raldavio.smb.sources.HcvSourceClient;
import io.raldavio.smb.sources.KsmSourceClient;
import io.raldavio.smb.sources.OcvSourceClient;
import io.raldavio.smb.sources.SecretProvider;
import io.raldavio.smb.sources.SourceClientResolver;
import io.raldavio.smb.sources.TssSourceClient;

import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("sourceClientResolver")
public class SourceClientResolverImpl implements SourceClientResolver {

    /**
     * There is one field per supported source type, and each is returned as-is, so every call for
     * the same type yields the same instance.
     */
    private final AkvSourceClient akvSourceClient;
    private final HcvSourceClient hcvSourceClient;
    private final AsmSourceClient asmSourceClient;
    private final GsmSourceClient gsmSourceClient;
    private final CacSourceClient cacSourceClient;
    private final OcvSourceClient ocvSourceClient;
    private final TssSourceClient tssSourceClient;
    private final KsmSourceClient ksmSourceClient;

    @Autowired
    public SourceClientResolverImpl(AkvSourceClient akvSourceClient, HcvSourceClient hcvSourceClient, AsmSourceClient asmSourceClient,
                                    GsmSourceClient gsmSourceClient, CacSourceClient cacSourceClient, OcvSourceClient ocvSourceClient,
                                    TssSourceClient tssSourceClient, KsmSourceClient ksmSourceClient) {
        this.akvSourceClient = akvSourceClient;
        this.hcvSourceClient = hcvSourceClient;
        this.asmSourceClient = asmSourceClient;
        this.gsmSourceClient = gsmSourceClient;
        this.cacSourceClient = cacSourceClient;
        this.ocvSourceClient = ocvSourceClient;
        this.tssSourceClient = tssSourceClient;
        this.ksmSourceClient = ksmSourceClient;
    }


    /**
     * Returns the same object that getConnectionHealthProvider returns for the given type. The
     * generic result of getSourceClient is cast to SecretProvider only at this return.
     */
    @Override
    public SecretProvider getSecretProvider(SourceType sourceType) {
        return getSourceClient(sourceType);
    }


    @Override
    public ConnectionHealthProvider getConnectionHealthProvider(SourceType sourceType) {
        return getSourceClient(sourceType);
    }


    /**
     * The type parameter lets one switch serve both getters. The cast is unchecked, so a client
     * that does not implement the requested interface fails only at the caller's return. A null
     * sourceType throws NullPointerException from the switch. Any enum constant not listed falls
     * to the default and throws IllegalArgumentException with no message.
     */
    @SuppressWarnings("unchecked")
    private <T> T getSourceClient(SourceType sourceType) {

        switch (sourceType) {
            case HASHICORP_VAULT:
                return (T) hcvSourceClient;
            case AZURE_KEYVAULT:
                return (T) akvSourceClient;
            case AWS_SECRETS_MANAGER:
                return (T) asmSourceClient;
            case GCP_SECRET_MANAGER:
                return (T) gsmSourceClient;
            case CYBERARK_CONJUR:
                return (T) cacSourceClient;
            case ORACLE_VAULT:
                return (T) ocvSourceClient;
            case THYCOTIC_SECRET_SERVER:
                return (T) tssSourceClient;
            case KEEPER_SECRETS_MANAGER:
                return (T) ksmSourceClient;
            default:
                throw new IllegalArgumentException();
        }
    }
}
