/*
 * Lists the supported secret source kinds, each with a short key that Source and SourceDto store,
 * and a display name returned by toString. getKey and fromKey convert between a constant and its
 * key.
 */
package io.raldavio.smb.models.domain.source;

import org.apache.commons.lang.NotImplementedException;

public enum SourceType {

    /**
     * Each constant's body overrides toString to give a display name instead of the constant name:
     * HASHICORP_VAULT.getKey() is "hcv", while toString() is "HashiCorp Vault".
     */
    HASHICORP_VAULT("hcv") {
        @Override
        public String toString() {
            return "HashiCorp Vault";
        }
    },
    AZURE_KEYVAULT("akv") {
        @Override
        public String toString() {
            return "Azure Key Vault";
        }
    },
    AWS_SECRETS_MANAGER("asm") {
        @Override
        public String toString() {
            return "AWS Secrets Manager";
        }
    },
    GCP_SECRET_MANAGER("gsm") {
        @Override
        public String toString() {
            return "GCP Secret Manager";
        }
    },
    CYBERARK_CONJUR("cac") {
        @Override
        public String toString() {
            return "CyberArk Conjur";
        }
    },
    ORACLE_VAULT("ocv") {
        @Override
        public String toString() {
            return "Oracle Cloud Vault";
        }
    },
    THYCOTIC_SECRET_SERVER("tss") {
        @Override
        public String toString() {
            return "Thycotic Secret Server";
        }
    },
    KEEPER_SECRETS_MANAGER("ksm") {
        @Override
        public String toString() {
            return "Keeper Secrets Manager";
        }
    };

    private final String key;

    SourceType(String id) {
        key = id;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Maps a stored key back to its constant, for example "akv" to AZURE_KEYVAULT. The match is
     * exact and case-sensitive, so "AKV" or an unknown key throws NotImplementedException.
     */
    public static SourceType fromKey(String key) {
        // A switch on a null String would throw NullPointerException, so null is turned into the
        // same exception as an unknown key.
        if (key == null) {
            throw new NotImplementedException();
        }

        // The case labels repeat the constructor keys, so any new constant needs a matching case
        // here or fromKey will reject its key.
        switch (key) {
            case "hcv":
                return HASHICORP_VAULT;
            case "akv":
                return AZURE_KEYVAULT;
            case "asm":
                return AWS_SECRETS_MANAGER;
            case "gsm":
                return GCP_SECRET_MANAGER;
            case "cac":
                return CYBERARK_CONJUR;
            case "ocv":
                return ORACLE_VAULT;
            case "tss":
                return THYCOTIC_SECRET_SERVER;
            case "ksm":
                return KEEPER_SECRETS_MANAGER;
            default:
                throw new NotImplementedException();
        }
    }
}
