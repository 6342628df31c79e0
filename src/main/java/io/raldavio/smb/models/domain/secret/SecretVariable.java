/*
 * Holds one parsed secret reference and its lookup result. The reference parts are fixed at
 * construction, while setResolved and setError switch the mutable outcome, each clearing what the
 * other set, so a variable is never both resolved and in error. Equality and hash use only the raw
 * text, so a set keeps one entry per distinct reference even when outcomes differ.
 */
package io.raldavio.smb.models.domain.secret;

import java.util.Objects;

/**
 * A secret reference found in a variable's value: ${secret:SOURCE:PATH/NAME} or ${secret:SOURCE:PATH/NAME:DISCRIMINATOR}
 */
public class SecretVariable {

    /**
     * The full reference text as found; the sole input to equals and hashCode.
     */
    private final String raw;
    private final String source;
    private final String key;
    private final String keyStem;
    private final String keyLeaf;
    private final String discriminator;

    private boolean isResolved;
    private String secret;
    private String error;

    public SecretVariable(String raw, String source, String key, String keyStem, String keyLeaf, String discriminator) {
        this.raw = raw;
        this.source = source;
        this.key = key;
        this.keyStem = keyStem;
        this.keyLeaf = keyLeaf;
        this.discriminator = discriminator;
    }

    /**
     * Returns this for chaining; a null secret still marks the variable resolved.
     */
    public SecretVariable setResolved(String secret) {
        this.secret = secret;
        this.isResolved = true;
        this.error = null;
        return this;
    }

    /**
     * Also returns this; the secret is dropped so a failed lookup keeps no stale value.
     */
    public SecretVariable setError(String error) {
        this.error = error;
        this.isResolved = false;
        this.secret = null;
        return this;
    }

    public String getRaw() {
        return raw;
    }

    public String getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }

    public String getKeyStem() {
        return keyStem;
    }

    public String getKeyLeaf() {
        return keyLeaf;
    }

    public String getDiscriminator() {
        return discriminator;
    }

    public boolean isResolved() {
        return isResolved;
    }

    public String getSecret() {
        return secret;
    }

    public String getError() {
        return error;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SecretVariable && Objects.equals(raw, ((SecretVariable) other).raw);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(raw);
    }
}
