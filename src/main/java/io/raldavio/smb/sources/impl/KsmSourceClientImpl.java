/*
 * Reads one secret value from a Keeper Secrets Manager vault described by a KsmSource
 * configuration string, and checks whether that configuration can reach the vault. getSecret
 * builds an in-memory storage from the config, fetches the secrets, and requires exactly one
 * record whose title equals the requested name. With no discriminator it returns the record's
 * password. Otherwise getRecordField picks a per-type switch of known field names, and when that
 * fails the code falls back to a custom Text field whose label equals the discriminator exactly.
 * Every outcome is wrapped in a SourceResponse, with messages looked up through the Translator.
 */
package io.raldavio.smb.sources.impl;

import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.google.common.base.Strings;
import com.keepersecurity.secretsManager.core.Date;
import com.keepersecurity.secretsManager.core.Host;
import com.keepersecurity.secretsManager.core.Hosts;
import com.keepersecurity.secretsManager.core.InMemoryStorage;
import com.keepersecurity.secretsManager.core.KeeperRecord;
import com.keepersecurity.secretsManager.core.KeeperRecordField;
import com.keepersecurity.secretsManager.core.KeeperSecrets;
import com.keepersecurity.secretsManager.core.KeyPair;
import com.keepersecurity.secretsManager.core.KeyPairs;
import com.keepersecurity.secretsManager.core.Login;
import com.keepersecurity.secretsManager.core.OneTimeCode;
import com.keepersecurity.secretsManager.core.Password;
import com.keepersecurity.secretsManager.core.SecretsManager;
import com.keepersecurity.secretsManager.core.SecretsManagerOptions;
import com.keepersecurity.secretsManager.core.SecureNote;
import com.keepersecurity.secretsManager.core.Text;
import com.keepersecurity.secretsManager.core.Url;

import io.raldavio.smb.models.common.ConnectionHealth;
import io.raldavio.smb.models.domain.source.KsmSource;
import io.raldavio.smb.models.domain.source.SourceResponse;
import io.raldavio.smb.models.external.SecretValue;
import io.raldavio.smb.services.Serializer;
import io.raldavio.smb.services.Translator;
import io.raldavio.smb.sources.KsmSourceClient;
import io.raldavio.smb.sources.base.BaseSourceClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered as the Bamboo component "ksmSourceClient". It keeps no per-request state, so each
 * call builds its own Keeper connection from the source passed in.
 */
@BambooComponent("ksmSourceClient")
public class KsmSourceClientImpl extends BaseSourceClient implements KsmSourceClient {
    /**
     * Record type strings compared, case-sensitively, against KeeperRecord.getType() in
     * getRecordField. A record of any other type cannot be read through a discriminator.
     */
    private static final String RECORD_TYPE_DATABASE = "databaseCredentials";
    private static final String RECORD_TYPE_SECURE_NOTE = "encryptedNotes";
    private static final String RECORD_TYPE_LOGIN = "login";
    private static final String RECORD_TYPE_SERVER = "serverCredentials";
    private static final String RECORD_TYPE_SSH_KEY = "sshKeys";

    /**
     * Discriminator names accepted by the per-type switches. They are all lower case because
     * getRecordField lowercases the discriminator before matching, so "Password" and "PASSWORD"
     * both select FIELD_TYPE_PASSWORD.
     */
    private static final String FIELD_TYPE_TYPE = "type";
    private static final String FIELD_TYPE_LOGIN = "login";
    private static final String FIELD_TYPE_PASSWORD = "password";
    private static final String FIELD_TYPE_PASSPHRASE = "passphrase";
    private static final String FIELD_TYPE_URL = "url";
    private static final String FIELD_TYPE_OTC = "onetimecode";
    private static final String FIELD_TYPE_HOSTNAME = "hostname";
    private static final String FIELD_TYPE_PORT = "port";
    private static final String FIELD_TYPE_PUBLIC_KEY = "publickey";
    private static final String FIELD_TYPE_PRIVATE_KEY = "privatekey";

    /**
     * Translation key used whenever a discriminator names no field the record type supports; the
     * discriminator is passed as the message argument.
     */
    private static final String ERR_DISCRIMINATOR = "error.ksm_invalid_discriminator";

    private final Translator translator;

    @Autowired
    public KsmSourceClientImpl(final Serializer serializer, final Translator translator) {
        super(serializer);
        this.translator = translator;
    }

    /**
     * Each call builds a fresh InMemoryStorage and SecretsManagerOptions, makes one getSecrets
     * round-trip, then looks up the title. Any exception thrown along the way, including from the
     * Keeper calls or the field helpers, is caught and returned as a failure carrying the
     * exception's own message rather than a translated one.
     */
    @Override
    public SourceResponse<SecretValue> getSecret(
            KsmSource source,
            final String secretPath,
            final String secretName,
            final String secretDiscriminator) {
        String config = source.config;

        try {
            InMemoryStorage storage = new InMemoryStorage(config);
            SecretsManagerOptions options = new SecretsManagerOptions(storage);
            KeeperSecrets secrets = SecretsManager.getSecrets(options);
            // The lookup can yield several records with the same title. Zero matches give
            // secret_not_found with the name, two or more give multiple_secrets, and only a single
            // hit continues.
            List<KeeperRecord> records = secrets.getSecretsByTitle(secretName);
            if(records.isEmpty()) {
                return SourceResponse.failure(translator.get("error.secret_not_found", secretName));
            } else if(records.size() > 1) {
                return SourceResponse.failure(translator.get("error.multiple_secrets"));
            }

            KeeperRecord secretRecord = records.get(0);
            // A null or empty discriminator means the password, which getPasswordField handles
            // instead of the type dispatch.
            if(Strings.isNullOrEmpty(secretDiscriminator)) {
                return getPasswordField(secretRecord);
            }

            // A failed typed lookup is not final. For example, a login record asked for "pin"
            // fails in getLogin, and then the custom fields are searched for a Text field labelled
            // "pin". The fallback gets the discriminator with its original casing, whereas the
            // typed lookup saw it lowercased.
            SourceResponse<SecretValue> response = getRecordField(secretRecord, secretDiscriminator);
            if(response.isSuccess()) {
                return response;
            }

            //Fall back to custom text fields
            return getCustomTextByLabel(secretRecord, secretDiscriminator);
        } catch (Exception ex) {
            return SourceResponse.failure(ex.getMessage());
        }
    }

    /**
     * The source counts as healthy only if getSecrets completes without throwing for its config.
     * The fetched secrets are discarded, and an exception's message becomes the unhealthy reason.
     */
    @Override
    public ConnectionHealth getConnectionHealth(KsmSource source) {
        String config = source.config;

        try {
            InMemoryStorage storage = new InMemoryStorage(config);
            SecretsManagerOptions options = new SecretsManagerOptions(storage);
            SecretsManager.getSecrets(options);
        }
        catch (Exception ex) {
            return new ConnectionHealth(false, ex.getMessage());
        }

        return new ConnectionHealth(true, null);
    }

    /**
     * Any exception from getPassword is replaced by the translated ksm_no_password message, so the
     * caller never sees the Keeper error text here.
     */
    private SourceResponse<SecretValue> getPasswordField(KeeperRecord secretRecord) {
        try {
            String secret = secretRecord.getPassword();
            return SourceResponse.success(new SecretValue(secret));
        } catch(Exception ex) {
            return SourceResponse.failure(translator.get("error.ksm_no_password"));
        }
    }

    /**
     * The record type alone picks which switch interprets the field name. A failure returned from
     * here is what triggers the custom-field fallback in getSecret.
     */
    private SourceResponse<SecretValue> getRecordField(KeeperRecord secretRecord, String discriminator) {
        String recordType = secretRecord.getType();
        // Lowercasing here makes the typed lookups case-insensitive; the per-type methods receive
        // this lowercased value as their discriminator argument.
        String label = discriminator.toLowerCase();
        switch(recordType) {
            case RECORD_TYPE_DATABASE:
                return getDatabaseCredentials(secretRecord, label);
            case RECORD_TYPE_SECURE_NOTE:
                return getEncryptedNotes(secretRecord, label);
            case RECORD_TYPE_LOGIN:
                return getLogin(secretRecord, label);
            case RECORD_TYPE_SERVER:
                return getServerCredentials(secretRecord, label);
            case RECORD_TYPE_SSH_KEY:
                return getSshKey(secretRecord, label);
            default:
                return SourceResponse.failure(translator.get("error.ksm_invalid_record_type", recordType));
        }
    }

    /**
     * A matched field name always succeeds, even when the record lacks that field. The helpers
     * return "" in that case, so an empty SecretValue comes back and no custom-field fallback
     * happens. The same holds for the other per-type methods below.
     */
    private SourceResponse<SecretValue> getDatabaseCredentials(KeeperRecord secretRecord, String discriminator) {
        String value = "";
        switch(discriminator) {
            case FIELD_TYPE_TYPE:
                value = getType(secretRecord);
                break;
            case FIELD_TYPE_HOSTNAME:
                value = getHostname(secretRecord);
                break;
            case FIELD_TYPE_PORT:
                value = getPort(secretRecord);
                break;
            case FIELD_TYPE_LOGIN:
                value = getLoginValue(secretRecord);
                break;
            case FIELD_TYPE_PASSWORD:
                value = getPasswordValue(secretRecord);
                break;
            default:
                return SourceResponse.failure(translator.get(ERR_DISCRIMINATOR, discriminator));
        }

        return SourceResponse.success(new SecretValue(value));
    }

    /**
     * "securenote" and "note" are aliases for the same note text. "date" returns the first Date
     * value through its toString.
     */
    private SourceResponse<SecretValue> getEncryptedNotes(KeeperRecord secretRecord, String discriminator) {
        String value = "";
        switch(discriminator) {
            case "securenote":
            case "note":
                value = getSecureNote(secretRecord);
                break;
            case "date":
                value = getDate(secretRecord);
                break;
            default:
                return SourceResponse.failure(translator.get(ERR_DISCRIMINATOR, discriminator));
        }

        return SourceResponse.success(new SecretValue(value));
    }

    /**
     * Login records expose the first value of their Login, Password, Url and OneTimeCode fields.
     */
    private SourceResponse<SecretValue> getLogin(KeeperRecord secretRecord, String discriminator) {
        String value = "";
        switch (discriminator) {
            case FIELD_TYPE_LOGIN:
                value = getLoginValue(secretRecord);
                break;
            case FIELD_TYPE_PASSWORD:
                value = getPasswordValue(secretRecord);
                break;
            case FIELD_TYPE_URL:
                value = getUrlValue(secretRecord);
                break;
            case FIELD_TYPE_OTC:
                value = getOneTimeCode(secretRecord);
                break;
            default:
                return SourceResponse.failure(translator.get(ERR_DISCRIMINATOR, discriminator));
        }

        return SourceResponse.success(new SecretValue(value));
    }

    private SourceResponse<SecretValue> getServerCredentials(KeeperRecord secretRecord, String discriminator) {
        String value = "";
        switch(discriminator) {
            case FIELD_TYPE_HOSTNAME:
                value = getHostname(secretRecord);
                break;
            case FIELD_TYPE_PORT:
                value = getPort(secretRecord);
                break;
            case FIELD_TYPE_LOGIN:
                value = getLoginValue(secretRecord);
                break;
            case FIELD_TYPE_PASSWORD:
                value = getPasswordValue(secretRecord);
                break;
            default:
                return SourceResponse.failure(translator.get(ERR_DISCRIMINATOR, discriminator));
        }

        return SourceResponse.success(new SecretValue(value));
    }

    /**
     * For SSH key records, host and port come from the first Hosts entry and both key halves from
     * the first KeyPairs entry.
     */
    private SourceResponse<SecretValue> getSshKey(KeeperRecord secretRecord, String discriminator) {
        String value = "";
        switch(discriminator) {
            case FIELD_TYPE_LOGIN:
                value = getLoginValue(secretRecord);
                break;
            case FIELD_TYPE_PASSWORD:
            // "passphrase" is an alias that reads the record's Password field, the same as
            // "password".
            case FIELD_TYPE_PASSPHRASE:
                value = getPasswordValue(secretRecord);
                break;
            case FIELD_TYPE_HOSTNAME:
                value = getHostname(secretRecord);
                break;
            case FIELD_TYPE_PORT:
                value = getPort(secretRecord);
                break;
            case FIELD_TYPE_PUBLIC_KEY:
                value = getPublicKey(secretRecord);
                break;
            case FIELD_TYPE_PRIVATE_KEY:
                value = getPrivateKey(secretRecord);
                break;
            default:
                return SourceResponse.failure(translator.get(ERR_DISCRIMINATOR, discriminator));
        }

        return SourceResponse.success(new SecretValue(value));
    }

    /**
     * Custom fields are matched by exact, case-sensitive label and must be Text fields. Success
     * needs exactly one match with at least one value, and returns that first value.
     */
    private SourceResponse<SecretValue> getCustomTextByLabel(
            KeeperRecord secretRecord,
            String label) {
        List<Text> results = tryGetText(secretRecord, label, true);
        if(results.size() > 1) {
            // Duplicate labels are rejected rather than one of them being picked.
            return SourceResponse.failure(translator.get("error.ksm_multiple_identical_labels", label));
        }
        // No match, or a match with an empty value list, is reported with the same
        // invalid-discriminator message as an unknown field name.
        if(results.isEmpty() || results.get(0) == null || results.get(0).getValue().isEmpty()) {
            return SourceResponse.failure(translator.get(ERR_DISCRIMINATOR, label));
        }

        String value = results.get(0).getValue().get(0);
        return SourceResponse.success(new SecretValue(value));
    }

    /**
     * The helpers below read the first value of the record's standard field of a given class. They
     * return "" when the field is absent or has no values, so callers never handle null.
     */
    private String getSecureNote(KeeperRecord secretRecord) {
        SecureNote note = (SecureNote) secretRecord.getData().getField(SecureNote.class);
        return note == null || note.getValue().isEmpty() ? "" : note.getValue().get(0);
    }

    private String getDate(KeeperRecord secretRecord) {
        Date date = (Date) secretRecord.getData().getField(Date.class);
        return date == null || date.getValue().isEmpty() ? "" : date.getValue().get(0).toString();
    }

    /**
     * The database type is read from a standard Text field labelled "type" (case-insensitively),
     * not from a dedicated field class. If several such fields exist, the first is used.
     */
    private String getType(KeeperRecord secretRecord) {
        List<Text> typeText = tryGetText(secretRecord, FIELD_TYPE_TYPE);
        return typeText.isEmpty() || typeText.get(0).getValue().isEmpty() ? "" : typeText.get(0).getValue().get(0);
    }

    /**
     * Hostname and port both come from the first Host of the record's Hosts field; the port is
     * returned as the string that Host holds.
     */
    private String getHostname(KeeperRecord secretRecord) {
        Host host = tryGetHost(secretRecord);
        return host == null ? "" : host.getHostName();
    }

    private String getPort(KeeperRecord secretRecord) {
        Host host = tryGetHost(secretRecord);
        return host == null ? "" : host.getPort();
    }

    private String getPublicKey(KeeperRecord secretRecord) {
        KeyPair key = tryGetKeyPair(secretRecord);
        return key == null ? "" : key.getPublicKey();
    }

    private String getPrivateKey(KeeperRecord secretRecord) {
        KeyPair key = tryGetKeyPair(secretRecord);
        return key == null ? "" : key.getPrivateKey();
    }

    private String getLoginValue(KeeperRecord secretRecord) {
        Login login = (Login) secretRecord.getData().getField(Login.class);
        return login == null || login.getValue().isEmpty() ? "" : login.getValue().get(0);
    }

    private String getPasswordValue(KeeperRecord secretRecord) {
        Password password = (Password) secretRecord.getData().getField(Password.class);
        return password == null || password.getValue().isEmpty() ? "" : password.getValue().get(0);
    }

    private String getUrlValue(KeeperRecord secretRecord) {
        Url url = (Url) secretRecord.getData().getField(Url.class);
        return url == null || url.getValue().isEmpty() ? "" : url.getValue().get(0);
    }

    private String getOneTimeCode(KeeperRecord secretRecord) {
        OneTimeCode oneTimeCode = (OneTimeCode) secretRecord.getData().getField(OneTimeCode.class);
        return oneTimeCode == null || oneTimeCode.getValue().isEmpty() ? "" : oneTimeCode.getValue().get(0);
    }

    /**
     * Returns null when the record has no Hosts field or its list is empty; otherwise it returns
     * the first entry and ignores the rest. tryGetKeyPair follows the same rule for KeyPairs.
     */
    private Host tryGetHost(KeeperRecord secretRecord) {
        Hosts hosts = (Hosts) secretRecord.getData().getField(Hosts.class);
        if(hosts == null) {
            return null;
        }

        List<Host> hostList = hosts.getValue();
        if(hostList.isEmpty()) {
            return null;
        }

        return hostList.get(0);
    }

    private KeyPair tryGetKeyPair(KeeperRecord secretRecord) {
        KeyPairs keys = (KeyPairs) secretRecord.getData().getField(KeyPairs.class);
        if(keys == null) {
            return null;
        }

        List<KeyPair> keyList = keys.getValue();
        if(keyList.isEmpty()) {
            return null;
        }

        return keyList.get(0);
    }

    /**
     * Searches the standard fields with case-insensitive label matching.
     */
    private List<Text> tryGetText(KeeperRecord secretRecord, final String fieldLabel) {
        return tryGetText(secretRecord, fieldLabel, false);
    }

    /**
     * Collects every field of class Text whose label matches. isCustom selects both the list
     * searched (custom or standard fields) and the matching rule: custom labels are compared
     * exactly, and standard labels after lowercasing both sides. A missing or empty field list
     * yields an empty list, never null.
     */
    private List<Text> tryGetText(
            KeeperRecord secretRecord,
            final String fieldLabel,
            boolean isCustom) {
        List<KeeperRecordField> fields;
        final String label;
        if(isCustom) {
            fields = secretRecord.getData().getCustom();
            label = fieldLabel;
        } else {
            fields = secretRecord.getData().getFields();
            label = fieldLabel.toLowerCase();
        }

        if(fields == null || fields.isEmpty()) {
            return new ArrayList<>();
        }

        List<Text> matches = new ArrayList<>();
        for (KeeperRecordField field : fields) {
            final String labelToMatch;
            if(isCustom) {
                labelToMatch = field.getLabel();
            } else{
                // A null standard-field label becomes "" so toLowerCase cannot fail; the check
                // below then rejects it.
                labelToMatch = field.getLabel() == null ? "" : field.getLabel().toLowerCase();
            }
            // Fields with null or empty labels never match, even when the requested label is
            // empty.
            final boolean isLabelMatch = !Strings.isNullOrEmpty(labelToMatch) && Objects.equals(labelToMatch, label);
            // The class comparison is exact, so subclasses of Text are not collected, and the cast
            // below is always valid.
            final boolean isTextClass = field.getClass().equals(Text.class);
            if (isLabelMatch && isTextClass) {
                matches.add((Text) field);
            }
        }

        return matches;
    }
}
